/*
 * A vertical-by-default LinearLayoutManager whose scrolling can be switched off per axis at
 * runtime. Both axes start enabled.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollTravavelLayoutManager extends LinearLayoutManager {

        public ScrollTravavelLayoutManager(Context context) {
            super(context);
        }

        private boolean scrollAtivoX = true;
        private boolean scrollAtivoY = true;

        public void setScrollAtivoX(boolean scrollAtivoX) {
            this.scrollAtivoX = scrollAtivoX;
        }

        public void setScrollAtivoY(boolean scrollAtivoY) {
            this.scrollAtivoY = scrollAtivoY;
        }

        @Override
        public boolean canScrollVertically() {
            // Scrolling is allowed only when the flag is on and the base layout manager's
            // orientation permits that axis.
            return scrollAtivoY && super.canScrollVertically();
        }

        @Override
        public boolean canScrollHorizontally() {
            return scrollAtivoX && super.canScrollHorizontally();
        }
}
