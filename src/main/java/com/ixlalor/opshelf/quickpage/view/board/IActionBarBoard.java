/*
 * Contract for a board header: read its title, control refreshing, and bind it from an app or a
 * card.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.content.pm.ResolveInfo;

import net.ixlalor.shelf.card.GeneralCard;

public interface IActionBarBoard {
    CharSequence getTitle();

    boolean isRefreshing();

    void resumeRefreshing();

    void stopRefreshing();

    void bindActionBar(ResolveInfo resolveInfo);

    void bindActionBar(GeneralCard feedsCard);
}
