/*
 * Parses the old and new XML files and stores in an Ant property the path of the first difference
 * between their root elements, or an empty string when none is found. findDiff indexes the second
 * element's children by Signature, lets each child of the first element consume one matching
 * entry, and recurses into every matched pair. Sibling order does not matter, except that children
 * with equal signatures are paired in document order. The roots' own names and attributes are
 * never compared, only their children and text.
 */
package com.hp.systinet.ifwk.ant;

import com.hp.systinet.ifwk.util.XMLUtils;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CompareSDMTask extends Task {

    private String property;
    private String oldFile;
    private String newFile;

    public void execute() throws BuildException {
        super.execute();

        Document d1 = XMLUtils.parseFile(new File(oldFile));
        Document d2 = XMLUtils.parseFile(new File(newFile));

        String resultV = findDiff(d1.getDocumentElement(), d2.getDocumentElement(), "");

        // An empty string, not an unset property, means "no difference", so callers test the
        // property for emptiness.
        getProject().setProperty(property, resultV == null ? "" : resultV);
    }

    /**
     * Returns the path of the first difference found between the two elements,
     * or null if they are equivalent.
     */
    public static String findDiff(Element el1, Element el2, String path) {
        // The path grows by one step per level: a root "a" called with "" gives "/a", and its
        // child "b" is then reported as "/a/b".
        path = path + '/' + el1.getNodeName();

        StringBuffer text2 = new StringBuffer();
        // values are either a single Node or a List of Nodes sharing the same signature
        Map<Signature, Object> children2 = new HashMap<Signature, Object>();

        // Comments, CDATA sections and processing instructions fall into no case and are ignored
        // on both sides.
        for (Node n = el2.getFirstChild(); n != null; n = n.getNextSibling()) {
            switch (n.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Signature s = new Signature((Element) n);
                    // put replaces any earlier entry, so a displaced value is merged into a list
                    // kept in document order. Three <item/> siblings give n1, then [n1, n2], then
                    // [n1, n2, n3] stored back under the same key.
                    Object previous = children2.put(s, n);
                    if (previous != null) {
                        if (!(previous instanceof List)) {
                            List<Node> l = new LinkedList<Node>();
                            l.add((Node) previous);
                            previous = l;
                        }
                        ((List<Node>) previous).add(n);
                        children2.put(s, previous);
                    }
                    break;
                case Node.TEXT_NODE:
                    // Each text node has newlines turned into spaces and is trimmed, then the
                    // pieces are joined with no separator, so "x\n" followed by " y" becomes "xy".
                    text2.append(n.getNodeValue().replace('\n', ' ').trim());
                    break;
            }
        }

        StringBuffer text1 = new StringBuffer();
        for (Node n = el1.getFirstChild(); n != null; n = n.getNextSibling()) {
            switch (n.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Signature s = new Signature((Element) n);
                    Object o2 = children2.get(s);
                    Element e2;
                    // Duplicates are matched first-in, first-out, and a list is dropped once empty
                    // so the leftover check below sees only unmatched children.
                    if (o2 instanceof LinkedList) {
                        e2 = (Element) ((List) o2).remove(0);
                        if (((List) o2).isEmpty())
                            children2.remove(s);
                    } else {
                        e2 = (Element) o2;
                        children2.remove(s);
                    }
                    // No element with the same name and attributes was found, so the element's own
                    // path is reported: <a x="1"/> against <a x="2"/> under root "r" yields
                    // "/r/a".
                    if (e2 == null)
                        return path + '/' + n.getNodeName();
                    // The first difference found in a subtree ends the whole comparison, and later
                    // siblings are not examined.
                    String diff = findDiff((Element) n, e2, path);
                    if (diff != null)
                        return diff;
                    break;
                case Node.TEXT_NODE:
                    text1.append(n.getNodeValue().replace('\n', ' ').trim());
                    break;
            }
        }

        // Anything left is a child of the second element with no counterpart in the first. The one
        // reported depends on HashMap iteration order, not on document order.
        if (!children2.isEmpty()) {
            Object remains = children2.values().iterator().next();
            Node remainsN = (Node) (remains instanceof LinkedList ? ((List) remains).get(0) : remains);
            return path + '/' + remainsN.getNodeName();
        }

        String s1 = text1.toString();

        // Text is compared only after all child elements have matched. The length test is a cheap
        // check before the full equals.
        if (text2.length() == text1.length() && text2.toString().equals(s1))
            return null;

        // The reported text is the first element's, e.g. "/r/name[text()=\"foo\"]", even if it is
        // empty.
        return path + "[text()=\"" + s1 + "\"]";
    }

    /**
     * Identifies an element by its name and its attributes sorted by name and value.
     */
    private static class Signature {

        /**
         * A canonical form such as <item a="1" b="2"/>, whatever the order of the attributes in
         * the source. hashCode and equals depend only on this string, so children and text never
         * affect a match.
         */
        private String s;

        public Signature(Element el) {
            StringBuffer s = new StringBuffer();

            s.append('<').append(el.getNodeName());

            // Sorting by name, then by value, makes the signature independent of attribute order
            // in the document.
            Set<Attr> attributes = new TreeSet<Attr>(new Comparator<Attr>() {
                public int compare(Attr o1, Attr o2) {
                    int comp = o1.getName().compareTo(o2.getName());
                    if (comp == 0)
                        comp = o1.getValue().compareTo(o2.getValue());
                    return comp;
                };
            });

            NamedNodeMap attrs = el.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                attributes.add((Attr) attrs.item(i));
            }

            for (Attr a : attributes) {
                s.append(' ').append(a.getName()).append('=').append('"').append(a.getValue()).append('"');
            }

            // Every signature ends in "/>", whether or not the element has content.
            s.append('/').append('>');

            this.s = s.toString();
        }

        public int hashCode() {
            return s.hashCode();
        }

        public boolean equals(Object obj) {
            return s.equals(((Signature) obj).s);
        }

        public String toString() {
            return s;
        }
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setOldFile(String oldFile) {
        this.oldFile = oldFile;
    }

    public void setNewFile(String newFile) {
        this.newFile = newFile;
    }
}
