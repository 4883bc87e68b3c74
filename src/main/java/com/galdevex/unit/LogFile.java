/*
 * When MyApplication.outLog is set, echoes messages to standard output and appends them to a text
 * file. Its name is built from the prefix and the first three fields of DateUnit.getDateTime. The
 * log methods return false when logging is off, the date array is too short, or the write fails.
 */
package com.galdevex.unit;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogFile {
	/** 打印Log信息 */
	public static void logPrint(String str) {

		if (MyApplication.outLog) {
			System.out.println("------user------->" + str);
		}
	};

	/** 写入Server日志文件 */
	public static boolean LogServer(Context _context, String msg) {
		return Log(_context, msg, "Server");
	};

	public static boolean Log(Context _context, String msg, String prefix) {

		boolean isSuccessful = false;

		if (!MyApplication.outLog) {

			return isSuccessful;
		}

		logPrint(msg);

		// Only the file copy is truncated. Example: a 200-character message becomes its first 120
		// characters plus "....".
		if (msg.length() > 120) {
			msg = msg.substring(0, 120) + "....";
		}

		int[] dataArr = DateUnit.getDateTime();
		// Fields 0 to 6 are read below, so at least seven are needed.
		if (dataArr != null && dataArr.length > 6) {

			// 文件名设置
			String fileName = String.format("%s_log%s%s%s",
					prefix, dataArr[0], dataArr[1], dataArr[2]);

			// 时间
			String data = String.format("\r\n%s:%s:%s %s\t\t%s",
					dataArr[3], dataArr[4], dataArr[5], dataArr[6], msg);

			// 写入文件
			File file = FileUnit.getTxtFilePath(_context, fileName);
			try {
				// Append mode adds each message to the same file instead of replacing it.
				FileWriter fw = new FileWriter(file, true);
				fw.write(data);
				fw.flush();
				fw.close();
				isSuccessful = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isSuccessful;
	}
}
