package Model;

/**
 * A post read from the news site, to be created on WordPress: its title, WordPress category id,
 * article HTML and feature image URL.
 */
public class PostObject {

	private String postTitle;
	private String postCategory;
	private String postContent;
	private String postImageFeature;

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostCategory() {
		return postCategory;
	}

	public void setPostCategory(String postCategory) {
		this.postCategory = postCategory;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getPostImageFeature() {
		return postImageFeature;
	}

	public void setPostImageFeature(String postImageFeature) {
		this.postImageFeature = postImageFeature;
	}

}
