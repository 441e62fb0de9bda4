/*
 * Declares two handlers for a branch; the location handler also receives a position.
 */
package com.britelio.ldma.adapters;

import com.britelio.ldma.models.branches;

public interface location_btn_click {

    void call_clk(branches branch);

    void location_clk(branches branch, int pos);
}
