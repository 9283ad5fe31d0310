package Ulti;

import Model.PostObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Creates posts on a WordPress site through its REST API. The site address carries the user and an
 * application password as its user info: http://user:application-password@host:port.
 */
public class WPApi {

	/**
	 * Uploads the feature image to the media library, then creates the post, published, with that
	 * image and its category. A refused request throws, and nothing more is sent.
	 */
	public void createNewPostWP(PostObject po, String strUrlWordpress) throws IOException {
		String strImg = po.getPostImageFeature();
		byte[] image = Jsoup.connect(strImg).ignoreContentType(true).maxBodySize(0).execute().bodyAsBytes();
		String strPath = new URL(strImg).getPath();
		String strMedia = connectWP(strUrlWordpress, "/wp-json/wp/v2/media")
				.data("file", strPath.substring(strPath.lastIndexOf('/') + 1), new ByteArrayInputStream(image))
				.execute().body();
		// The media id is the first "id" of the answer's JSON.
		Matcher mId = Pattern.compile("\"id\"\\s*:\\s*(\\d+)").matcher(strMedia);
		mId.find();

		connectWP(strUrlWordpress, "/wp-json/wp/v2/posts").data("title", po.getPostTitle())
				.data("content", po.getPostContent()).data("categories", po.getPostCategory())
				.data("featured_media", mId.group(1)).data("status", "publish").execute();
		System.out.println("--------------------------------------------------------------------");
		System.out.println("Create Post Success ! " + po.getPostTitle() + " Category : " + po.getPostCategory());
		System.out.println("--------------------------------------------------------------------");
	}

	/**
	 * A POST to the REST path of the site, at its address without the user info, which goes as
	 * HTTP Basic authorisation instead.
	 */
	Connection connectWP(String strUrlWordpress, String strRestPath) throws IOException {
		String strUserInfo = new URL(strUrlWordpress).getUserInfo();
		Connection con = Jsoup.connect(strUrlWordpress.replace(strUserInfo + "@", "") + strRestPath)
				.method(Connection.Method.POST).ignoreContentType(true);
		if (strUserInfo != null) {
			con.header("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(strUserInfo.getBytes(StandardCharsets.UTF_8)));
		}
		return con;
	}

}
