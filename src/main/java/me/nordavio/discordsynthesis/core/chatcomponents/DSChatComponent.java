/*
 * A chat message part whose setters return a DSChatComponent, so hover text, click action and
 * content can be chained, extra parts appended, and the result sent to one player.
 */
package me.nordavio.discordsynthesis.core.chatcomponents;

import me.nordavio.discordsynthesis.core.IDSPlayer;

/**
 * Chat components interface.
 */
public interface DSChatComponent {

    DSChatComponent setHover(String text);

    DSChatComponent setClickCommand(String text);

    DSChatComponent setClickCommandSuggestion(String text);

    DSChatComponent setClickURL(String text);

    DSChatComponent setContent(String text);

    void addExtra(DSChatComponent component);

    void send(IDSPlayer receiver);

}
