package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.android.persist.ChatPersistenceHelper;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.DispatchResult;
import com.ralnerex.sdk.DispatchResultFuture;
import com.ralnerex.sdk.RalneRexClient;
import com.ralnerex.sdk.android.control.AccountControl;
import com.ralnerex.sdk.android.control.ChatControl;
import com.ralnerex.sdk.android.control.ContactControl;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEventListener;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatEventListener;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactEventListener;
import com.ralnerex.sdk.android.control.events.SingleInstanceEventListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.chat.Chat;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.contact.Contact;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DefaultChatControl
        implements ChatControl, ContactEventListener, AccountEventListener
{
    private final Control control;
    private final List<Chat> chats;
    private final Map<Chat, Set<ChatLine>> unverifiedChats;
    private final Map<Contact, Chat> contactsWithChat;
    private final Set<ChatEventListener> listeners;
    private final ChatPersistenceHelper chatPersistenceHelper;
    private Chat currentChat;
    private TypingIndicatorThread typingThread;
    private ScheduledExecutorService typingExecutor;
    private ScheduledFuture<?> typingHandle;

    DefaultChatControl(ContactControl contactControl, AccountControl accountControl)
    {
        this.control = Control.getInstance();
        this.chats = new Vector<>();
        this.unverifiedChats = new HashMap<>();
        this.contactsWithChat = new HashMap<>();
        this.listeners = new HashSet<>();
        this.chatPersistenceHelper = new ChatPersistenceHelper(this.control);

        contactControl.registerListener(this);
        accountControl.registerListener(this);
    }

    void closeResources()
    {
        this.chatPersistenceHelper.close();
    }

    public void sendMessage(Chat chatRoom, String message)
    {
        Control.getInstance().notifyReconnectingModeIfNecessary();

        ChatLine newChatLine = new ChatLine(true, message);
        long lastRemoteLineTime = Control.getInstance().getLastRemoteTimestamp();
        long lastReadMsgTime = chatRoom.getLastReadMsgTimestamp();
        final long chatlineTimestamp = Math.max(lastRemoteLineTime, lastReadMsgTime) + 1L;

        newChatLine.setDate(new Date(chatlineTimestamp));

        chatRoom.setLastReadMsgTimestamp(chatlineTimestamp);

        if (!appendChatlineMessage(chatRoom, newChatLine))
        {
            chatRoom.addChatLine(newChatLine);
        }

        notifyStateChanged(new ChatEvent(ChatEvent.Type.SEND_MESSAGE_OK));

        final ChatLine chatLineSend = newChatLine;
        final Chat chat = chatRoom;
        final String messageF = message;

        Control.getInstance().getRequestService().execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    DefaultChatControl.this.chatPersistenceHelper.insertChatline(chat, chatLineSend);
                    DefaultChatControl.this.chatPersistenceHelper.updateLastReadMsgTimestamp(chat);

                    RalneRexClient client = DefaultChatControl.this.control.getRalnerexClient();
                    Action sendMsgAction = client.getActionFactory().createSendMessage(chat.getContact(), messageF);
                    DispatchResultFuture resultFuture = client.dispatchAction(sendMsgAction);

                    DispatchResult result = (DispatchResult)resultFuture.get();
                    if (!result.isOk())
                    {
                        DefaultChatControl.this.notifyStateChanged(new ChatEvent(ChatEvent.Type.SEND_MESSAGE_FAIL), true);
                    }
                } catch (Exception e)
                {
                    DefaultChatControl.this.notifyStateChanged(new ChatEvent(ChatEvent.Type.SEND_MESSAGE_FAIL), true);
                }
            }
        });
    }

    public void sendBuzz(Contact contact)
    {
        Control.getInstance().notifyReconnectingModeIfNecessary();

        final Chat chatRoom = getChat(contact);
        if (chatRoom != null)
        {
            long lastRemoteLineTime = Control.getInstance().getLastRemoteTimestamp();
            long lastReadMsgTime = chatRoom.getLastReadMsgTimestamp();

            long chatlineTimestamp = Math.max(lastRemoteLineTime, lastReadMsgTime) + 1L;

            ChatLine chatLine = new ChatLine(true, null);
            chatLine.setDate(new Date(chatlineTimestamp));
            chatLine.setBuzz(true);

            chatRoom.setLastReadMsgTimestamp(chatlineTimestamp);

            chatRoom.addChatLine(chatLine);

            notifyStateChanged(new ChatEvent(ChatEvent.Type.BUZZ_ARRIVED, chatRoom, chatLine));

            final ChatLine chatLine1 = chatLine;
            final Contact contactF = contact;
            Control.getInstance().getRequestService().execute(new Runnable()
            {
                public void run()
                {
                    DefaultChatControl.this.chatPersistenceHelper.insertChatline(chatRoom, chatLine1);
                    DefaultChatControl.this.chatPersistenceHelper.updateLastReadMsgTimestamp(chatRoom);

                    RalneRexClient client = DefaultChatControl.this.control.getRalnerexClient();
                    Action buzzAction = client.getActionFactory().createSendNudge(contactF);
                    DispatchResultFuture resultFuture = DefaultChatControl.this.control.getRalnerexClient().dispatchAction(buzzAction);
                    try
                    {
                        resultFuture.get();
                    } catch (Exception e)
                    {
                        DefaultChatControl.this.notifyStateChanged(new ChatEvent(ChatEvent.Type.SEND_BUZZ_FAIL), true);
                    }
                }
            });
        }
    }

    public void sendTyping(Contact contact)
    {
        if (this.typingThread == null)
        {
            final Contact contactF = contact;
            doSendTyping(contact, true);

            Runnable r = new Runnable()
            {
                public void run()
                {
                    DefaultChatControl.this.doSendTyping(contactF, false);
                }
            };
            this.typingThread = new TypingIndicatorThread(r);
            this.typingThread.start();
        } else
        {
            this.typingThread.resetTimeout();
        }
    }

    private void doSendTyping(Contact contact, boolean state)
    {
        final Contact contactF = contact;
        final boolean stateF = state;

        Runnable r = new Runnable()
        {
            public void run()
            {
                RalneRexClient client = DefaultChatControl.this.control.getRalnerexClient();
                Action typingAction = client.getActionFactory().createSendTyping(contactF, stateF);
                DispatchResultFuture resultFuture = DefaultChatControl.this.control.getRalnerexClient().dispatchAction(typingAction);
                try
                {
                    resultFuture.get();
                } catch (Exception localException)
                {
                }
            }
        };
        if (!contact.getIMAccount().hasTypingModeParameter())
        {
            synchronized (this)
            {
                if (state)
                {
                    if (this.typingHandle == null)
                    {
                        this.typingExecutor = Executors.newSingleThreadScheduledExecutor();
                        this.typingHandle = this.typingExecutor.scheduleWithFixedDelay(r, 0L, 5L, TimeUnit.SECONDS);
                    }
                } else
                {
                    if (this.typingHandle != null)
                    {
                        this.typingHandle.cancel(false);
                        this.typingHandle = null;
                    }
                    if (this.typingExecutor != null)
                    {
                        this.typingExecutor.shutdown();
                        this.typingExecutor = null;
                    }
                }
            }
        } else
        {
            Control.getInstance().getRequestService().execute(r);
        }
    }

    public List<Chat> getChats()
    {
        return this.chats;
    }

    public Chat getChat(Contact contact)
    {
        Chat chat = findChatByContact(contact);
        if (chat == null)
        {
            chat = newChat(contact);
            notifyStateChanged(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED));
        }

        return chat;
    }

    public Set<Contact> getContactsWithChat()
    {
        return this.contactsWithChat.keySet();
    }

    private Chat newChat(Contact contact)
    {
        Chat chat = new Chat(contact);
        this.chats.add(chat);
        this.contactsWithChat.put(contact, chat);

        return chat;
    }

    public void closeChat(Chat chat)
    {
        if (chat == getCurrentChat())
        {
            setCurrentChat(null);
        }

        this.contactsWithChat.remove(chat.getContact());
        this.chats.remove(chat);
        this.unverifiedChats.remove(chat);

        this.chatPersistenceHelper.deleteChat(chat);

        notifyStateChanged(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED));
    }

    public void closeAllChats()
    {
        clearChats();
        this.chatPersistenceHelper.deleteAllChats();

        notifyStateChanged(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED));
    }

    private synchronized void clearChats()
    {
        Log.d("ChatControl", "clearing chats");

        this.currentChat = null;
        this.contactsWithChat.clear();
        this.chats.clear();
        this.unverifiedChats.clear();
    }

    public synchronized Chat getCurrentChat()
    {
        return this.currentChat;
    }

    public void setCurrentChat(Chat newCurrentChat)
    {
        if (getCurrentChat() != newCurrentChat)
        {
            synchronized (this)
            {
                this.currentChat = newCurrentChat;
            }

            notifyStateChanged(new ChatEvent(ChatEvent.Type.CURRENTCHAT_CHANGED), true);
            resetNewCount(this.currentChat);
        }
    }

    public Chat findChatByContact(Contact contact)
    {
        return this.contactsWithChat.get(contact);
    }

    public Chat findChatByName(String chatName)
    {
        for (Chat chat : this.chats)
        {
            if (chat.getName().equals(chatName))
            {
                setCurrentChat(chat);
                return chat;
            }
        }

        return null;
    }

    public List<Chat> findChatByIMAccount(IMAccount account)
    {
        List<Chat> chatsByAccount = new ArrayList<>();

        for (Chat chat : this.chats)
        {
            if (chat.getContact().getIMAccount().equals(account))
            {
                chatsByAccount.add(chat);
            }
        }

        return chatsByAccount;
    }

    public void registerListener(ChatEventListener listener)
    {
        synchronized (this.listeners)
        {
            if (listener instanceof SingleInstanceEventListener)
            {
                ChatEventListener toBeRemoved = null;
                for (ChatEventListener element : this.listeners)
                {
                    if (element.getClass().equals(listener.getClass()))
                    {
                        toBeRemoved = element;
                        break;
                    }
                }
                if (toBeRemoved != null)
                {
                    this.listeners.remove(toBeRemoved);
                }
            }
            this.listeners.add(listener);
        }
    }

    public void unregisterListener(ChatEventListener listener)
    {
        synchronized (this.listeners)
        {
            this.listeners.remove(listener);
        }
    }

    public void unregisterListeners()
    {
        synchronized (this.listeners)
        {
            this.listeners.clear();
        }
    }

    private void notifyStateChanged(final ChatEvent event, boolean sameThread)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                Set<ChatEventListener> lc;
                synchronized (DefaultChatControl.this.listeners)
                {
                    lc = new HashSet<>(DefaultChatControl.this.listeners);
                }

                for (ChatEventListener l : lc)
                {
                    l.stateChanged(event);
                }
            }
        };
        if (sameThread)
        {
            r.run();
        } else
        {
            try
            {
                Control.getInstance().getNotifierService().execute(r);
            } catch (IllegalStateException localIllegalStateException)
            {
            } catch (RejectedExecutionException localRejectedExecutionException)
            {
            }
        }
    }

    public void notifyStateChanged(ChatEvent event)
    {
        notifyStateChanged(event, false);
    }

    public void resetNewCount(final Chat c)
    {
        if (c != null)
        {
            Log.d("ChatControl", "resetting count for chat: " + c);

            c.resetUnreadCount();

            long lastRemoteLineTime = Control.getInstance().getLastRemoteTimestamp();

            if (lastRemoteLineTime > c.getLastReadMsgTimestamp())
            {
                c.setLastReadMsgTimestamp(lastRemoteLineTime);

                this.control.getRequestService().execute(new Runnable()
                {
                    public void run()
                    {
                        DefaultChatControl.this.chatPersistenceHelper.updateLastReadMsgTimestamp(c);
                    }
                });
            }

            notifyStateChanged(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED));
        }
    }

    private synchronized boolean appendChatlineMessage(Chat chat, ChatLine newChatLine)
    {
        List<ChatLine> chatlines = chat.getChatlines();
        ChatLine previousChatLine;
        if ((chatlines == null) || (chatlines.isEmpty()))
        {
            previousChatLine = null;
        } else
        {
            previousChatLine = (ChatLine)chatlines.get(chatlines.size() - 1);
        }
        if ((previousChatLine == null) || (previousChatLine.isMine() != newChatLine.isMine()) || (previousChatLine.isVerified() != newChatLine.isVerified()) || (previousChatLine.isBuzz()) || (newChatLine.isBuzz()))
        {
            return false;
        }

        Date prevChatlineTime = previousChatLine.getDate();
        Date newChatlineTime = newChatLine.getDate();

        if (((newChatLine.isOffline()) && (previousChatLine.isOffline())) || ((prevChatlineTime != null) && (newChatlineTime != null) && (newChatlineTime.getTime() - prevChatlineTime.getTime() < 30000L)))
        {
            previousChatLine.setDate(newChatlineTime);
            previousChatLine.appendMessage(newChatLine.getMessage());

            return true;
        }

        return false;
    }

    public synchronized void addChatLine(Chat chat, final ChatLine chatLine)
    {
        boolean isCurrentChat = chat == getCurrentChat();
        if (chatLine.getId() == null)
        {
            this.chatPersistenceHelper.insertChatline(chat, chatLine);

            if ((isCurrentChat) && (Control.getInstance().isAppActive()))
            {
                long time = chatLine.getDate() == null ? System.currentTimeMillis() : chatLine.getDate().getTime();

                if (time > chat.getLastReadMsgTimestamp())
                {
                    chat.setLastReadMsgTimestamp(time);
                    this.chatPersistenceHelper.updateLastReadMsgTimestamp(chat);
                }
            }
        }

        boolean unverifiedChatlinesFound = checkUnverifiedChatlines(chat, chatLine);
        if (!appendChatlineMessage(chat, chatLine))
        {
            chat.addChatLine(chatLine);
        }
        boolean unreadMessage = chatLine.getDate().getTime() > chat.getLastReadMsgTimestamp();
        if (unreadMessage)
        {
            if ((!isCurrentChat) || (!Control.getInstance().isAppActive()))
            {
                chat.incrementUnreadCount();
            }
        } else
        {
            Log.d("ChatControl", "CHAT:: chatline: " + chatLine + " set as already READ");
        }
        ChatEvent chatEvent = new ChatEvent(chatLine.isBuzz() ? ChatEvent.Type.BUZZ_ARRIVED : ChatEvent.Type.MESSAGE_ARRIVED, chat, chatLine);
        chatEvent.setForceUpdate(unverifiedChatlinesFound);
        notifyStateChanged(chatEvent);
    }

    public void addChatLine(Contact contact, ChatLine chatLine)
    {
        Chat chat = getChat(contact);
        addChatLine(chat, chatLine);
    }

    public void addBuzz(Contact contact, ChatLine chatLine)
    {
        addChatLine(contact, chatLine);
    }

    private boolean checkUnverifiedChatlines(Chat chat, ChatLine chatLine)
    {
        boolean unverifiedChatFound = false;
        synchronized (this.unverifiedChats)
        {
            if (!chatLine.isVerified())
            {
                Set<ChatLine> unverifiedChatLines = this.unverifiedChats.get(chat);
                if (unverifiedChatLines == null)
                {
                    unverifiedChatLines = new HashSet<>();
                    this.unverifiedChats.put(chat, unverifiedChatLines);
                }
                unverifiedChatLines.add(chatLine);
            } else if (!this.unverifiedChats.isEmpty())
            {
                Log.d("ChatControl", "Removing list of temporary chatlines for the chat: " + chat);
                Set<ChatLine> unverifiedChatLines = this.unverifiedChats.get(chat);
                if (unverifiedChatLines != null)
                {
                    unverifiedChatFound = true;
                    if (!unverifiedChatLines.isEmpty())
                    {
                        for (ChatLine item : unverifiedChatLines)
                        {
                            chat.removeChatLine(item);
                            this.chatPersistenceHelper.deleteChatLine(item);
                        }
                    }
                    this.unverifiedChats.remove(chat);
                    Log.d("ChatControl", "Unverified chatlines removed from chat: " + chat);
                }
            }
            return unverifiedChatFound;
        }
    }

    public int getNewMessageCount(Chat chat)
    {
        return chat == null ? 0 : chat.getUnreadCount();
    }

    public int getOverallNewMessageCount()
    {
        Set<Chat> openChats = new HashSet<Chat>(this.chats);
        int count = 0;

        for (Chat chat : openChats)
        {
            count += getNewMessageCount(chat);
        }

        return count;
    }

    public int getNewChatsCount()
    {
        Set<Chat> openChats;
        synchronized (this.chats)
        {
            openChats = new HashSet<Chat>(this.chats);
        }
        int count = 0;

        for (Chat chat : openChats)
        {
            if (getNewMessageCount(chat) > 0)
            {
                count++;
            }
        }

        return count;
    }

    private void closeChatsByContact(Contact contact)
    {
        Chat chat = findChatByContact(contact);
        if (chat != null)
        {
            closeChat(chat);
        }
    }

    private void closeChatsByIMAccount(IMAccount account)
    {
        List<Chat> chatsByAccount = findChatByIMAccount(account);
        for (Chat chat : chatsByAccount)
        {
            closeChat(chat);
        }
    }

    public void stateChanged(ContactEvent event)
    {
        if ((event.getType().equals(ContactEvent.Type.CONTACT_REMOVED)) && ((event.getData() instanceof Contact)))
        {
            closeChatsByContact((Contact)event.getData());
        }
    }

    public void stateChanged(AccountEvent event)
    {
        if (event.getType().equals(AccountEvent.Type.IM_ACCOUNT_REMOVE_OK))
        {
            if ((event.getAccount() instanceof IMAccount))
            {
                closeChatsByIMAccount((IMAccount)event.getAccount());
            }
        } else if (event.getType().equals(AccountEvent.Type.EA_ACCOUNT_CHANGED))
        {
            // Check if the current EA account has changed
            EAccount oldEA = (EAccount)event.getData();
            EAccount eAccount = (EAccount)event.getAccount();

            boolean notifyChatListUpdated = false;
            if ((eAccount != null) && (!eAccount.equals(oldEA)))
            {
                // Let's close the currently ACTIVE account chats
                clearChats();

                if (this.chatPersistenceHelper.loadPersistedChats(eAccount))
                {
                    notifyChatListUpdated = true;
                }
            }
            if (notifyChatListUpdated)
            {
                notifyStateChanged(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED));
            }
        }
        Chat cc = getCurrentChat();
        if ((cc != null) && (event.getAccount() == cc.getContact().getIMAccount()))
        {
            this.control.getContactControl().notifyStateChanged(new ContactEvent(ContactEvent.Type.CONTACT_UPDATED, cc.getContact()));
        }
    }

    private class TypingIndicatorThread
            extends Thread
    {
        private long timeout;
        private Runnable runnable;

        private TypingIndicatorThread(Runnable runnable)
        {
            this.runnable = runnable;
            resetTimeout();
        }

        public synchronized void resetTimeout()
        {
            this.timeout = (System.currentTimeMillis() + 3000L);
        }

        public void run()
        {
            synchronized (this)
            {
                while (this.timeout + 100L > System.currentTimeMillis())
                {
                    try
                    {
                        long time = this.timeout - System.currentTimeMillis();
                        if (time > 0L)
                        {
                            wait(time);
                        }
                    } catch (InterruptedException localInterruptedException)
                    {
                    }
                }
            }
            this.runnable.run();

            DefaultChatControl.this.typingThread = null;
        }
    }
}
