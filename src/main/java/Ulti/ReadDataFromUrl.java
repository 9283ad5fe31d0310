/*
 * Scrapes a listing page and each linked article with Jsoup into PostObject items, and reads and
 * writes the line files used by the main loop. readDataFromUrl builds posts from listing entries
 * and calls getContent once per entry for the article title and body HTML. Both fetchers retry by
 * calling themselves after a one-second pause, counting attempts in instance fields that are reset
 * on success or at the limit, so the counts are shared by every call on one instance.
 */
package Ulti;

import Model.PostObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ReadDataFromUrl {
	/**
	 * Retry counters are fields, reset when a fetch succeeds or reaches its limit.
	 */
	int count_getPost = 0;
	int maxTries_getPost = 3;

	/**
	 * An entry becomes a post only if it has a .jpg image, a link and a crawl-summary paragraph,
	 * and getContent returns exactly two items. A page without a landing-listing element leaves
	 * eData null, and the resulting NullPointerException takes the retry path.
	 */
	public List<PostObject> readDataFromUrl(String strUrl, String strCategory)
			throws IOException, InterruptedException {

		PostObject po;
		String strContent;
		String strTitle;
		String strImg;
		String strHref;
		String strSummary;
		List<PostObject> lpo = new ArrayList<PostObject>();

		try {
			try {
				Document doc = Jsoup.connect(strUrl).get();
				Element eData = doc.getElementsByClass("landing-listing").first();
				Elements ePost = eData.select("div");

				// Starts at 1, skipping the first matched div.
				for (int index = 1; index < ePost.size(); index++) {
					po = new PostObject();

					Element eCurrentPost = ePost.get(index);
					strImg = eCurrentPost.select("img[src$=.jpg]").attr("src");
					strHref = "http://www.pcworld.com" + eCurrentPost.select("a[href]").attr("href");
					strSummary = eCurrentPost.select("p.crawl-summary").text();
					strTitle = "";
					strContent = "";

					if (!strImg.equals("") && !strHref.equals("") && !strSummary.equals("")) {

						List<String> lstContent = getContent(strHref);
						if (lstContent != null && lstContent.size() == 2) {
							strTitle = lstContent.get(0);
							strContent = lstContent.get(1);
							System.out.println("--------------------------------------------------------------------");
							System.out.println("Get Title Success ! " + index + " : " + strTitle);
							System.out.println("Get Image Success ! " + index + " : " + strImg);
							System.out.println("Get Link Success ! " + index + " : " + strHref);
							System.out.println("Get Content Success ! " + index);
							System.out.println("--------------------------------------------------------------------");

							po.setPostTitle(strTitle);
							po.setPostCategory(strCategory);
							po.setPostContent(strContent);
							po.setPostImageFeature(strImg);
							lpo.add(po);
						}
					}
				}
				count_getPost = 0;

			} catch (Exception ex) {
				System.out.println("ERROR GET POST : " + ex.toString());
				count_getPost++;
				Thread.sleep(1000);
				// The first and second failures in a row each recurse; the third resets the
				// counter and returns whatever that attempt added before failing, and that list
				// replaces lpo in every caller up the chain.
				if (count_getPost == maxTries_getPost) {
					System.out.println("I TRY MY POST !!! " + strUrl);
					count_getPost = 0;
				} else {
					System.out.println("TRY TIMES  : " + count_getPost);
					lpo = readDataFromUrl(strUrl, strCategory);
				}
			}
		} catch (Throwable e) {
			// any failure while retrying is ignored; the posts collected so far are returned
		}
		return lpo;
	}

	int count_getcontent = 0;
	int maxTries_getcontent = 10;

	/**
	 * Returns the article title and body HTML, or after ten failures in a row the list from the
	 * last attempt, which may be empty or hold only the title; readDataFromUrl drops any list
	 * whose size is not two.
	 */
	public List<String> getContent(String strUrl) throws IOException, InterruptedException {
		List<String> lstReturn = null;
		try {
			try {

				lstReturn = new ArrayList<String>();

				Document doc = Jsoup.connect(strUrl).get();

				String strTitle = doc.title();
				// Drops the site suffix and the space before it from the title.
				if (strTitle.contains("| PCWorld")) {
					strTitle = strTitle.replace("| PCWorld", "").trim();
				}
				lstReturn.add(strTitle);

				Elements eContent = doc.select("div#drr-container");
				eContent.tagName("p").remove();
				// End-note blocks are removed before the container's HTML is taken as the post
				// body.
				eContent.select("div.end-note").remove();

				lstReturn.add(eContent.toString());
				count_getcontent = 0;

			} catch (Exception ex) {
				System.out.println("ERROR GET CONTENT : " + ex.toString());
				count_getcontent++;
				Thread.sleep(1000);
				if (count_getcontent == maxTries_getcontent) {
					System.out.println("I TRY MY BEST CONTENT!!! " + strUrl);
					count_getcontent = 0;
				} else {
					System.out.println("TRY TIMES : " + count_getcontent);
					lstReturn = getContent(strUrl);
				}
			}
		} catch (Throwable e) {
			// any failure while retrying is ignored; whatever was collected is returned
		}
		return lstReturn;
	}

	/**
	 * Lines are returned in file order. A missing or unreadable file prints a stack trace and
	 * yields the lines read so far, so a missing file gives an empty list.
	 */
	public static List<String> readFromFile(String strFileName) {
		List<String> lstReturn = new ArrayList<String>();

		BufferedReader br = null;
		FileReader fr = null;

		try {
			fr = new FileReader(strFileName);
			br = new BufferedReader(fr);

			String sCurrentLine;

			while ((sCurrentLine = br.readLine()) != null) {
				lstReturn.add(sCurrentLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return lstReturn;
	}

	/**
	 * Truncates and rewrites the file with one entry per line, using the platform line separator
	 * and default charset, so an empty list leaves an empty file.
	 */
	public static void writeFile(String strFileName, List<String> lstLastPost) throws IOException {

		// note that whether you declare variable fout or not does not make much
		// difference
		File fout = new File(strFileName);
		FileOutputStream fos = new FileOutputStream(fout);

		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

		for (int i = 0; i < lstLastPost.size(); i++) {
			bw.write(lstLastPost.get(i));
			bw.newLine();
		}
		bw.close();
	}

}
