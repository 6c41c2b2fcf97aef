/*
 * Answers whether the item at a given position ends a row, a column or a page.
 */
package com.lanbetra.chakraopen.view;

public interface PageDecorationLastJudge {
    boolean isLastRow(int position);

    boolean isLastColumn(int position);


    boolean isPageLast(int position);

}
