/*
 * Declares what a parent row supplies: its child items and whether it starts expanded.
 */
package com.quaretec.lth.models.uploadprescription;

import java.util.List;

public interface ParentListItem {
   List<?> getChildItemList();
   boolean isInitiallyExpanded();

}
