/*
 * Collects, depth first, every descendant element with the given name below the start element; the
 * start element itself is never tested.
 */
package com.crm.rely.backend.util;

import org.dom4j.Element;

import java.util.ArrayList;
import java.util.List;

public class XmlUtils {
    /**
     * The elements named name below element, in document order.
     */
    public static List<Element> getElements(Element element, String name) {
        List<Element> found = new ArrayList<>();
        for (Object child : element.elements()) {
            Element e = (Element) child;
            if (name.equals(e.getName())) {
                found.add(e);
            }
            // The recursion also descends into matching elements, so nested elements with the same
            // name are all returned, each parent before its children.
            found.addAll(getElements(e, name));
        }
        return found;
    }
}
