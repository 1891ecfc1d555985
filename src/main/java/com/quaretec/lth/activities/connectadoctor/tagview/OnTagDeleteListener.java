/*
 * Callback that receives a deleted tag, its TagView and its position.
 */
package com.quaretec.lth.activities.connectadoctor.tagview;

public interface OnTagDeleteListener {
    void onTagDeleted(TagView view, Tag tag, int position);
}
