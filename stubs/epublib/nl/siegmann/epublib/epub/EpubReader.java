// Stand-in for epublib's reader: builds a Book from an OPF package document and fills its contents from an NCX, with the JDK's XML parser.
package nl.siegmann.epublib.epub;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.MediaType;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * OPF read by {@link #readOpf} (OPF 2.0; elements matched by local name, so any prefix works):
 * <pre>
 * &lt;package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"&gt;
 *  &lt;metadata xmlns:dc="http://purl.org/dc/elements/1.1/"&gt;
 *   &lt;dc:identifier id="id"&gt;42&lt;/dc:identifier&gt;        Book.getId() (the first identifier)
 *   &lt;dc:title&gt;..&lt;/dc:title&gt; &lt;dc:description&gt;..&lt;/dc:description&gt;
 *   &lt;dc:creator&gt;..&lt;/dc:creator&gt;*  &lt;dc:subject&gt;..&lt;/dc:subject&gt;*   Metadata.getAuthors(), getSubjects()
 *   &lt;meta name="historybackground" content=".."/&gt;*      Metadata.getCustomMeta(name)
 *   &lt;meta name="cover" content="coverItemId"/&gt;           Book.getCoverImage()
 *  &lt;/metadata&gt;
 *  &lt;manifest&gt;
 *   &lt;item id="p1" href="p1.jpg" media-type="image/jpeg" title=".." description=".." thumbnail="t1" size="1234"/&gt;*
 *  &lt;/manifest&gt;                  (title, description, thumbnail = id of another item, size = integer: all optional)
 *  &lt;spine toc="ncx"&gt;&lt;itemref idref="p1"/&gt;*&lt;/spine&gt;
 * &lt;/package&gt;
 * </pre>
 * NCX read by {@link #readNcx}: navMap/navPoint (nested), each with navLabel/text and content src (may end in
 * #fragment); nested navPoints join the table of contents in document order. Every href and src is resolved
 * against the address the document was read from, so it must be a valid URI reference.
 */
public class EpubReader {

	/** Reads an OPF package document that was fetched from {@code url}. */
	public static Book readOpf(InputStream in, String url) throws Exception {
		Document doc = parse(in);
		Book book = new Book();
		book.setId(text(doc, "identifier"));
		book.setTitle(text(doc, "title"));
		book.setDescription(text(doc, "description"));
		for (Element e : elements(doc.getDocumentElement(), "creator")) {
			book.getMetadata().getAuthors().add(new Author(e.getTextContent().trim()));
		}
		for (Element e : elements(doc.getDocumentElement(), "subject")) {
			book.getMetadata().getSubjects().add(e.getTextContent().trim());
		}
		for (Element e : elements(doc.getDocumentElement(), "meta")) {
			if (e.hasAttribute("name")) {
				book.getMetadata().setCustomMeta(e.getAttribute("name"), e.getAttribute("content"));
			}
		}
		for (Element e : elements(doc.getDocumentElement(), "item")) {
			String size = e.getAttribute("size");
			book.getResources().add(new Resource(e.getAttribute("id"), resolve(url, e.getAttribute("href")),
					new MediaType(e.getAttribute("media-type")), e.getAttribute("title"), e.getAttribute("description"),
					e.getAttribute("thumbnail"), size.isEmpty() ? 0 : Long.parseLong(size.trim())));
		}
		for (Element e : elements(doc.getDocumentElement(), "itemref")) {
			Resource r = book.getResources().getById(e.getAttribute("idref"));
			if (r != null) {
				book.getSpine().getSpineReferences().add(new SpineReference(r));
			}
		}
		String cover = book.getMetadata().getCustomMeta("cover");
		book.setCoverImage(cover == null ? null : book.getResources().getById(cover));
		return book;
	}

	/** Replaces the table of contents of {@code book} with the entries of an NCX fetched from {@code url}. */
	public static void readNcx(Book book, InputStream in, String url) throws Exception {
		Document doc = parse(in);
		List<TOCReference> toc = new ArrayList<TOCReference>();
		for (Element point : elements(doc.getDocumentElement(), "navPoint")) {
			Element label = child(point, "navLabel"), content = child(point, "content");
			String[] src = resolve(url, content.getAttribute("src")).split("#", 2);
			Resource resource = null;
			for (Resource r : book.getResources().getAll()) {
				if (r.getHref().equals(src[0])) {
					resource = r;
					break;
				}
			}
			if (resource == null) {
				resource = new Resource(null, src[0], null, "", "", "", 0);
			}
			toc.add(new TOCReference(label == null ? "" : label.getTextContent().trim(), resource,
					src.length > 1 ? src[1] : null));
		}
		book.getTableOfContents().setTocReferences(toc);
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// An NCX names its DTD by a web address: it is not fetched.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			return factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	private static String resolve(String base, String href) {
		return URI.create(base).resolve(href.trim()).toString();
	}

	/** Elements below {@code root} with this local name, in document order. */
	private static List<Element> elements(Element root, String localName) {
		NodeList list = root.getElementsByTagNameNS("*", localName);
		List<Element> result = new ArrayList<Element>();
		for (int i = 0; i < list.getLength(); i++) {
			result.add((Element) list.item(i));
		}
		return result;
	}

	private static String text(Document doc, String localName) {
		List<Element> found = elements(doc.getDocumentElement(), localName);
		return found.isEmpty() ? null : found.get(0).getTextContent().trim();
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}
}
