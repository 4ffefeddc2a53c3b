package report;

/**
 * Settings of the usage report.
 */
public class ReportConfig {
    /**
     * How long an upload token stays valid.
     */
    public static long expireMillis = 3600000;
}
