/*
 * Builds the chat tab icon from three stacked layers: the tab image, a badge layer that swaps
 * between a plain ball and a "plus" ball, and a custom drawable that paints the new-chat count and
 * a typing indicator. The icon registers itself with the ChatControl. On each chat event it posts
 * a badge update to the owner activity's UI thread, choosing the badge from getNewChatsCount. The
 * overlay reads the same control again each time it draws.
 */
package com.ralnerex.android.drawable;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.ralnerex.android.R;
import com.ralnerex.sdk.android.control.ChatControl;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatEventListener;
import com.ralnerex.sdk.android.control.events.SingleInstanceEventListener;
import com.ralnerex.sdk.domain.chat.Chat;

/**
 * Defines the drawable for the chat tab icon, including a red ball that visualizes the number of new chats
 */
public final class ChatTabIcon extends LayerDrawable implements ChatEventListener, SingleInstanceEventListener {

    /**
     * Overlay layer that holds no count of its own and asks the ChatControl on every draw, so it
     * shows current values whenever the icon is invalidated.
     */
    private static class ChatIdicator extends Drawable {

        private ChatControl chatControl;
        private Paint typeIndicatorPaint;
        private float scale;

        public ChatIdicator(ChatControl chatControl, Activity ownerActivity) {
            this.chatControl = chatControl;
            scale = ownerActivity.getResources().getDisplayMetrics().density;

            // Paint object, used to specify paint properties such as color and text size
            typeIndicatorPaint = new Paint();
            typeIndicatorPaint.setColor(Color.WHITE);
            typeIndicatorPaint.setTextSize(15 * scale);
            typeIndicatorPaint.setTypeface(Typeface.DEFAULT_BOLD);
            typeIndicatorPaint.setAntiAlias(true); // smooth text
        }

        @Override
        public void draw(Canvas canvas) {

            int amount = chatControl.getNewChatsCount();
            if (amount > 0) {

                // Counts above the cap are drawn as the cap; for example, 12 new chats shows "9"
                // over the plus badge.
                if (amount > MAX_CHATS) {
                    amount = MAX_CHATS;
                }

                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setTextSize(11 * scale);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setAntiAlias(true); // smooth text

                Rect bounds = canvas.getClipBounds();
                // The number sits 13 scaled units in from the right edge and down from the top; at
                // density 1.5, sub is 19 because the cast truncates 19.5.
                int sub = (int) (13 * scale);

                canvas.drawText(String.valueOf(amount), (bounds.width() - sub), sub, paint);
            }

            Chat currChat = chatControl.getCurrentChat();
            if (currChat != null && currChat.getContact().isTyping()) {
                drawTypingIndication(canvas);
            }
        }

        /**
         * Shows the typing indication ("..."), at the center of the canvas.
         * 
         * @param canvas
         */
        private void drawTypingIndication(Canvas canvas) {
            String dots = ". . .";

            Rect bounds = canvas.getClipBounds();

            float[] widths = new float[dots.length()];
            typeIndicatorPaint.getTextWidths(dots, 0, dots.length(), widths);
            float textWidth = 0;
            for (int i = 0; i < widths.length; i++) {
                textWidth += widths[i];
            }

            // The x expression reduces to (width - textWidth) / 2, which centres the dots: width
            // 100 and text width 20 give 40. The y uses integer division, so height 50 gives 50 -
            // 26 = 24.
            canvas.drawText(dots, (bounds.width() - (bounds.width() + textWidth) / 2f), (bounds.height() - (bounds.height() + 2) / 2), typeIndicatorPaint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }

        /**
         * Ignored, so alpha set on the whole icon does not fade the count or the dots.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

    }

    private static final int MAX_CHATS = 9;

    private ChatControl chatControl;
    private Drawable redBall;
    private Drawable redBallPlus;
    private Activity ownerActivity;

    /**
     * Constructs a new ChatTabIcon.
     * 
     * @param cc
     *            The chat control.
     */
    public ChatTabIcon(ChatControl cc, Activity ownerActivity) {
        // Layer order matters: index 1 must be the plain badge, because the constructor tags it as
        // layer id 1 and keeps it as redBall.
        super(new Drawable[] { ownerActivity.getResources().getDrawable(R.drawable.tab_chat), ownerActivity.getResources().getDrawable(R.drawable.chat_amount),
                new ChatIdicator(cc, ownerActivity) });

        this.chatControl = cc;
        this.ownerActivity = ownerActivity;
        // Set the id of the layer holding the red ball
        this.setId(1, 1);

        // Put the red balls in the member vars
        redBall = this.getDrawable(1);
        redBallPlus = ownerActivity.getResources().getDrawable(R.drawable.chat_amount_plus);

        // Register the listener
        cc.registerListener(this);

        // Force an initial update of the state
        this.stateChanged(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED));
    }

    /**
     * @see android.graphics.drawable.LayerDrawable#setAlpha(int)
     */
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // LayerDrawable passes alpha to every layer, which would reveal a hidden badge, so the
        // badge state is recomputed afterwards.
        this.stateChanged(new ChatEvent(ChatEvent.Type.CHATLIST_UPDATED));
    }

    /**
     * Get chatControl.
     * 
     * @return chatControl.
     */
    public ChatControl getChatControl() {
        return chatControl;
    }

    /**
     * @see com.ralnerex.sdk.android.control.events.ChatEventListener#stateChanged(com.ralnerex.sdk.android.control.events.ChatEvent)
     */
    @Override
    public void stateChanged(final ChatEvent event) {

        // Layer swaps and invalidation are posted to the owner activity's UI thread. The count is
        // read when the runnable runs, not when the event fired.
        ownerActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (event.getType() == ChatEvent.Type.CHATLIST_UPDATED || event.getType() == ChatEvent.Type.MESSAGE_ARRIVED || event.getType() == ChatEvent.Type.BUZZ_ARRIVED
                        || event.getType() == ChatEvent.Type.CHATS_LOADED || event.getType() == ChatEvent.Type.TYPING_RECEIVED) {

                    // For a count of zero or less, the plain ball stays in layer 1 but is made
                    // fully transparent, which hides the badge.
                    if (chatControl.getNewChatsCount() <= 0) {
                        if (ChatTabIcon.this.getDrawable(1) != redBall) {
                            // Swapping the plain ball back copies the plus ball's bounds, so the
                            // badge keeps its position and size.
                            ChatTabIcon.this.setDrawableByLayerId(1, redBall);
                            // make sure they're the same size
                            redBall.setBounds(redBallPlus.getBounds());
                        }
                        redBall.setAlpha(0);

                    } else if (chatControl.getNewChatsCount() <= MAX_CHATS) {
                        if (ChatTabIcon.this.getDrawable(1) != redBall) {
                            ChatTabIcon.this.setDrawableByLayerId(1, redBall);
                            // make sure they're the same size
                            redBall.setBounds(redBallPlus.getBounds());
                        }
                        // For one to MAX_CHATS chats, the plain ball is shown opaque; for example,
                        // 3 new chats gives the plain badge with "3" drawn over it.
                        redBall.setAlpha(255);

                    } else {
                        if (ChatTabIcon.this.getDrawable(1) != redBallPlus) {
                            // Above MAX_CHATS, the plus ball takes layer 1 with the plain ball's
                            // bounds; its alpha is not changed here.
                            ChatTabIcon.this.setDrawableByLayerId(1, redBallPlus);
                            // make sure they're the same size
                            redBallPlus.setBounds(redBall.getBounds());
                        }

                    }
                    // A redraw is needed even without a swap, because the overlay takes its count
                    // and typing dots from the control at draw time.
                    ChatTabIcon.this.invalidateSelf();
                }
            }
        });
    }

}
