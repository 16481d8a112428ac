/*
 * Callbacks for a list row's click, delete click and active click, each with its position.
 */
package com.garneza.alarm.utills;

import android.view.View;

public interface RVClickListener {
    public void recyclerViewClicked(View v, int position);
    public void recyclerViewDeleteClicked(View v, int position);
    public void recyclerActiveClicked(View v, int position);
}
