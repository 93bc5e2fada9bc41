// Stand-in for the CMI plugin API (not served): only the members the plugin calls.
package com.Zrips.CMI.Containers;

/** A CMI user: the chat room they are in, if any. */
public class CMIUser {
    private ChatRoom chatRoom;

    /** Null outside any chat room. */
    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
    }

    public static class ChatRoom {
        private final String name;

        public ChatRoom(String name) {
            this.name = name;
        }

        public String getChatName() {
            return name;
        }
    }
}
