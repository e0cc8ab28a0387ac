/*
 * Contract for showing a bubble view at a point and hiding it.
 */
package br.talnovik.nutricao.util;

import android.view.View;

public interface BubbleDisplayer {
void showBubbleAtPosition(View bubbleView, float x, float y);
void hideBubbleView(View bubbleView);
}
