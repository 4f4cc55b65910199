package com.ixlalor.opshelf.quickpage

/**
 * Marks the receivers of the cards and widgets picked in the settings screens
 * ([QuickPage.PickerCallback], [EmptyQuickPage]).
 */
interface QuickPageItemPickerCallback
