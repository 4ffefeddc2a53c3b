package com.ixnevex.fc.android.elive.pojo

/**
 * The title row of the contribution ranking.
 */
class ContributionHead
