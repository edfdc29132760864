/*
 * Builds the list of reading tests by parsing the bundled tests XML resource with a DOM parser.
 * Each test element gives its id, category and status from attributes, and its score and
 * fakeSyllsNo from optional child elements. One Test is created per element in document order, and
 * each Test receives this repository's context. Each call parses the resource again and returns a
 * new list.
 */
package com.bribenor.readinggameua.data;

import android.content.Context;

import com.bribenor.readinggameua.R;
import com.bribenor.readinggameua.syllables.Test;
import com.bribenor.readinggameua.syllables.TestStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TestRepository {
    private String filePath;
    private Context context;

    public TestRepository(Context context) {
        this.context = context;
        filePath = context.getFilesDir().getPath() + "file.xml";
    }

    public List<Test> loadTests() {
        List<Test> list = new ArrayList<>();
        InputStream fileInputStream = null;

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // The stored file is only opened and closed; tests are always read from the bundled resource.
            if (new File(filePath).exists()) {
                try {
                    fileInputStream = new FileInputStream(filePath);
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This replaces the earlier stream reference, so the finally block closes only this
            // resource stream.
            fileInputStream = context.getResources().openRawResource(R.raw.tests);

            // A read or parse failure throws here before any test is built. The method then prints
            // the trace and returns the empty list.
            Document doc = dBuilder.parse(fileInputStream);
            NodeList nList = doc.getElementsByTagName("test");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                // id, category and status are required. A missing one leads to a
                // NullPointerException. status must match a TestStatus constant name exactly,
                // otherwise valueOf throws IllegalArgumentException. None of these is caught, so
                // they reach the caller.
                Node id = nNode.getAttributes().getNamedItem("id");
                int testId = Integer.parseInt(id.getTextContent());
                Node category = nNode.getAttributes().getNamedItem("category");
                String cat = category.getTextContent();
                Node status = nNode.getAttributes().getNamedItem("status");
                TestStatus st = TestStatus.valueOf(status.getTextContent());
                // Both score and fakeSyllsNo stay 0 when the test element has no matching child. A
                // matching child with non-numeric text throws NumberFormatException.
                int score = 0;
                int fakeSyllsNo = 0;
                NodeList childNodes = nNode.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node childNode = childNodes.item(j);
                    if ("score".equals(childNode.getNodeName())) {
                        score = Integer.parseInt(childNode.getTextContent());
                    }
                    if ("fakeSyllsNo".equals(childNode.getNodeName())) {
                        fakeSyllsNo = Integer.parseInt(childNode.getTextContent());
                    }
                }
                // The last constructor argument is always 0 for tests loaded here.
                Test test = new Test(testId, cat, score, st, fakeSyllsNo, context,0);
                list.add(test);
            }

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This runs whether parsing succeeded or failed.
            if(fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The result is never null, but it is empty when the document could not be parsed.
        return list;
    }
}
