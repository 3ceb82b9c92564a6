// Stand-in for the runtime's XML target writer: keeps the document as a tree and writes it at close().
package com.contivo.mixedruntime.util;

import com.contivo.mixedruntime.common.FieldData;
import com.contivo.mixedruntime.common.GroupData;
import com.contivo.mixedruntime.common.NodeData;
import com.contivo.mixedruntime.model.OutputValue;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class XmlOutput extends OutputValue {
    private static class Element {
        final String name;
        final Element parent;
        final List<Element> children = new ArrayList<Element>();
        String text;
        boolean hasData;

        Element(String name, Element parent) {
            this.name = name;
            this.parent = parent;
        }
    }

    private final Writer writer;
    private final Element document = new Element(null, null);
    private Element current = document;
    private boolean forceOutput;
    private boolean fillMinOccurs;
    private boolean hasData;

    public XmlOutput(Writer writer) {
        this.writer = writer;
    }

    @Override
    public void start(GroupData group) {
        current = add(group);
    }

    /** A value sets hasData; with none, an empty element is written only when forced or as a default value. */
    @Override
    public void value(NodeData node, Object value) {
        if (value != null) {
            add(node).text = value.toString();
            hasData = true;
            for (Element e = current; e != null; e = e.parent) {
                e.hasData = true;
            }
        } else if (forceOutput || fillMinOccurs && node instanceof FieldData && ((FieldData) node).isDefaultValue()) {
            add(node);
        }
    }

    private Element add(NodeData node) {
        Element element = new Element(node.getName(), current);
        current.children.add(element);
        return element;
    }

    /** A group in which nothing had data is dropped, unless output is forced. */
    @Override
    public void end() {
        Element ended = current;
        current = ended.parent;
        if (!ended.hasData && !forceOutput) {
            current.children.remove(ended);
        }
    }

    @Override
    public void close() throws IOException {
        for (Element element : document.children) {
            write(element, "");
        }
        writer.flush();
    }

    private void write(Element element, String indent) throws IOException {
        writer.write(indent + "<" + element.name);
        if (element.children.isEmpty()) {
            writer.write(element.text == null || element.text.isEmpty() ? "/>\n" : ">" + escape(element.text) + "</" + element.name + ">\n");
            return;
        }
        writer.write(">\n");
        for (Element child : element.children) {
            write(child, indent + "  ");
        }
        writer.write(indent + "</" + element.name + ">\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void setForceOutput(boolean forceOutput) {
        this.forceOutput = forceOutput;
    }

    @Override
    public void setFillMinOccurs(boolean fillMinOccurs) {
        this.fillMinOccurs = fillMinOccurs;
    }

    @Override
    public boolean isHasData() {
        return hasData;
    }

    @Override
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
