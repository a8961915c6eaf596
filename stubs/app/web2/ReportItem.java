// A plain stand-in for the X5 browser engine SDK's report entry (the X5 renderer is not rebuilt).
package app.web2;

public class ReportItem {

    public final int code;
    public final String details;
    public final long time;

    public ReportItem(int code, String details) {
        this.code = code;
        this.details = details;
        this.time = System.currentTimeMillis();
    }
}
