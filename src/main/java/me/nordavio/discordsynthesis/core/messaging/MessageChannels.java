/*
 * Groups fixed string keys, one per kind of chat, player, server, report or config event, as
 * shared constants so callers use one spelling instead of repeating literals.
 */
package me.nordavio.discordsynthesis.core.messaging;

public class MessageChannels {

	// Chat message subchannel
	public static final String CHAT = "chat";
	/**
	 * Every value here is distinct; two constants with the same string could not be told apart by
	 * code that compares it.
	 */
	public static final String COMMAND = "command";
	public static final String PLAYER_JOIN_LEAVE = "player_join_leave";
	public static final String DEATH = "death";
	public static final String ADVANCEMENT = "advancement";
	public static final String SERVER_STATUS = "server_status";
	public static final String REPORT = "report";
	public static final String BUG_REPORT = "bug_report";
	public static final String BROADCAST = "broadcast";
	public static final String SERVER_SWITCH = "server_switch";
	public static final String REPORT_GUI_OPEN = "report_gui_open";
	public static final String REPORT_GUI_ACTION = "report_gui_action";
	public static final String PROXY_CONFIG_REQUEST = "proxy_config_request";

	public static final String PROXY_CONFIG_RESPONSE = "proxy_config_response";

}
