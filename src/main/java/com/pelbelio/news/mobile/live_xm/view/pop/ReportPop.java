package com.pelbelio.news.mobile.live_xm.view.pop;

/**
 * The report popup under a comment (the news module's).
 */
public class ReportPop extends com.pelnelix.ventures.tm_qing_news.widget.pop.ReportPop {
}
