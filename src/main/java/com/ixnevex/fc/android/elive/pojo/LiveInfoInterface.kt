package com.ixnevex.fc.android.elive.pojo

/**
 * A row of the room's info page.
 */
interface LiveInfoInterface
