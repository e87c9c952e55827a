package com.gartetor.bookstore.util;

/**
 * One entry of an OPDS catalog page (BookReader): its title and the link it leads to.
 */
public class CatalogItem {

    private String title;
    private Link link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    /**
     * An Atom link: the address (made absolute against the page's) and its media type, e.g.
     * "application/atom+xml;profile=opds-catalog" for a sub-catalog or "application/epub+zip" for
     * a book.
     */
    public static class Link {

        private String href;
        private String linktype;

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getLinktype() {
            return linktype;
        }

        public void setLinktype(String linktype) {
            this.linktype = linktype;
        }
    }
}
