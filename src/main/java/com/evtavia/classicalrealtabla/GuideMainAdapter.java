/*
 * Builds the same pages as GuideAdapter from the main guide's items, through the inherited empty
 * constructor and addPage, in list order.
 */
package com.evtavia.classicalrealtabla;

import java.util.List;

/** The pages of the guide that opens home, shown as GuideAdapter shows them. */
public class GuideMainAdapter extends GuideAdapter {
    public GuideMainAdapter(List<Guide_Main_Activity.GuideMainItem> items) {
        for (Guide_Main_Activity.GuideMainItem item : items) {
            addPage(item.getImageRes(), item.getTitleRes(), item.getDescriptionRes());
        }
    }
}
