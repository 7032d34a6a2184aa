// Stand-in for epublib's Book (modified form): one catalogue item read from an OPF package document, with its contents from an NCX.
package nl.siegmann.epublib.domain;

public class Book {
	private String id;
	private String title;
	private String description;
	private Resource coverImage;
	private final Metadata metadata = new Metadata();
	private final Resources resources = new Resources();
	private final Spine spine = new Spine();
	private final TableOfContents tableOfContents = new TableOfContents();

	/** The OPF's dc:identifier, the item's numeric id as text. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The manifest item named by the meta "cover", or null. */
	public Resource getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(Resource coverImage) {
		this.coverImage = coverImage;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public Resources getResources() {
		return resources;
	}

	public Spine getSpine() {
		return spine;
	}

	public TableOfContents getTableOfContents() {
		return tableOfContents;
	}
}
