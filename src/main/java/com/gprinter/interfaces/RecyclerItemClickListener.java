/*
 * Click callback for a list row, which identifies the row only by its integer position.
 */
package com.gprinter.interfaces;

public interface RecyclerItemClickListener {
    void onItemClick(int position);
}
