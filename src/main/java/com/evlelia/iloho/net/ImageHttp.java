/*
 * Sends a string as the body of a POST to a URL and returns a KXmlParser positioned at the first
 * tag of the response. The result is null when the status isn't 200 or that first tag can't be
 * read. The connection and streams live in static fields shared by every call. When Data.DEBUG is
 * set, the whole body is read into memory and logged, then parsed from that buffer.
 */
package com.evlelia.iloho.net;

import android.util.Log;

import com.evlelia.iloho.data.Data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageHttp {

	static HttpURLConnection huc = null;
	static DataOutputStream dos = null;
	static DataInputStream dis = null;

	public static KXmlParser getResponse(URL url, String data) throws Exception
	{
		KXmlParser parser = null;

		Log.v("MyHttp", "URL::" + url.toString());
		huc = (HttpURLConnection) url.openConnection();

		huc.setRequestMethod("POST");
		// The declared length is the byte count of data in the platform default charset, the same
		// bytes written below, so the two must stay in step.
		huc.setFixedLengthStreamingMode(data.getBytes().length);
		huc.setConnectTimeout(10000);
		huc.setDoInput(true);
		huc.setDoOutput(true);

		dos = new DataOutputStream(huc.getOutputStream());
		dos.write(data.getBytes());
		Log.v("test", "write finish");

		dos.flush();

		Log.v("MyHttp", "responsecode::" + huc.getResponseCode());
		if (huc.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			dis = new DataInputStream(huc.getInputStream());
			if (Data.DEBUG)
			{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				int tmp = 0;
				while ((tmp = dis.read()) != -1)
				{
					bout.write(tmp);
				}
				byte[] bt = bout.toByteArray();
				String str = new String(bt);
				Log.v("MyHttp", "reciveMessage::" + str);
				parser = new KXmlParser();
				parser.setInput(new ByteArrayInputStream(bt), "UTF-8");
			}
			else
			{
				parser = new KXmlParser();
				parser.setInput(dis, "UTF-8");
			}
			try
			{
				// Moves to the first start or end tag; a parse or read failure here returns null
				// instead of throwing.
				parser.nextTag();
			}
			catch (XmlPullParserException e)
			{
				System.out.println("deal start:" + e.toString());
				parser = null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				parser = null;
			}
		}

		return parser;
	}
}
