/*
 * Callback that receives a clicked tag and its position.
 */
package com.quaretec.lth.activities.connectadoctor.tagview;

public interface OnTagClickListener {
    void onTagClick(Tag tag, int position);
}
