/*
 * Collects a timing log in a shared static buffer. Each stepEventTime call appends a timestamp,
 * the milliseconds since the previous step and the event name, and marks gaps over 100 ms.
 * outInput appends the total since restart, prints the buffer and starts a new one. Steps are
 * recorded only while MyApplication.outLog is set, and the first step after start-up sets the
 * clocks.
 */
package com.galdevex.unit;

import java.util.Date;

/**
 * 时间辅助类
 */
public class queryTime {

    public static StringBuffer sb = new StringBuffer();
    private static Date startDt;
    private static Date dt;
    private static int i = 0;

    public static void restart() {
        sb = new StringBuffer();
        i = 0;
        startDt = DateUnit.getCurrtentTimes();
        dt = DateUnit.getCurrtentTimes();
    }


    public static void stepEventTime(String _event) {
        if (MyApplication.outLog) {
            // Both clocks are null before any restart, so the first recorded step starts the log.
            if (dt == null && startDt == null) {
                restart();
            }

            try {
                Date now = DateUnit.getCurrtentTimes();
                sb.append("\r\n" + DateUnit.toString(now, "yyyy-MM-dd -HH:mm:ss.S："));
                long totalMS = now.getTime() - dt.getTime();
                // The first step after a restart shows 0; a later gap of 250 ms shows the BigTime
                // marker before 250, while 80 ms shows plain 80.
                sb.append(String.format("用时：%s毫秒 --完成  ", i == 0 ? 0 : (totalMS > 100 ? ("※--BigTime--※" + totalMS) : totalMS)));
                dt = now;
                i++;
                sb.append(_event);
                sb.append("<br/>\r\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean outInput() {
        boolean ok = true;
        try {
            Date now = DateUnit.getCurrtentTimes();
            sb.append(DateUnit.getCurrtentTime("yyyy-MM-dd -HH:mm:ss.S："));
            // startDt is set only by restart; if it was never set this throws, and outInput
            // returns false.
            long totalMS = now.getTime() - startDt.getTime();
            sb.append(String.format("总用时：%s毫秒  ", "<span style=\"color:red\">" + totalMS + "</span>"));
            if (MyApplication.outLog)
                System.out.println(String.format("----------用时计算----------\r\n[%s]\r\n--------结束--------", sb.toString()));
            restart();
        } catch (Exception ex) {
            ok = false;
        }
        return ok;
    }
}
