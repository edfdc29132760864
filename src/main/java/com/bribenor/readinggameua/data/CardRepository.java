/*
 * Builds the list of reading cards by parsing the bundled cards XML resource with a DOM parser.
 * Each card element supplies its test id and display order from attributes and its name and title
 * from child elements, and one Card is made per element in document order. The constructor keeps
 * the context so that loadCards can reach the app's resources later. Each call parses the resource
 * again and returns a new list.
 */
package com.bribenor.readinggameua.data;

import android.content.Context;

import com.bribenor.readinggameua.R;
import com.bribenor.readinggameua.syllables.Card;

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

public class CardRepository {

    private String filePath;
    private Context context;

    public CardRepository(Context context) {
        this.context = context;
        filePath = context.getFilesDir().getPath() + "cards.xml";
    }

    public List<Card> loadCards() {
        List<Card> list = new ArrayList<>();
        InputStream fileInputStream = null;

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // The stored file is only opened and closed; cards are always read from the bundled resource.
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
            fileInputStream = context.getResources().openRawResource(R.raw.cards);

            // If the XML cannot be read or parsed, parse throws before any card is built. The
            // catches below print the trace, and the method returns the empty list.
            Document doc = dBuilder.parse(fileInputStream);
            NodeList nList = doc.getElementsByTagName("card");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                // testId and order must be present and numeric. If one is missing, getNamedItem
                // gives null and the next line throws NullPointerException. A non-numeric value
                // throws NumberFormatException. Neither exception is caught here, so both reach
                // the caller.
                Node testIdNode = nNode.getAttributes().getNamedItem("testId");
                int testId = Integer.parseInt(testIdNode.getTextContent());
                Node order = nNode.getAttributes().getNamedItem("order");
                int orderNo = Integer.parseInt(order.getTextContent());

                String title = null;
                String name = null;
                NodeList childNodes = nNode.getChildNodes();
                // Only direct children are checked. If name or title appears twice, the last one
                // wins. If either is absent, it stays null in the Card.
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node cardNode = childNodes.item(j);
                    if ("title".equals(cardNode.getNodeName())) {
                        title = cardNode.getTextContent();
                    }
                    if ("name".equals(cardNode.getNodeName())) {
                        name = cardNode.getTextContent();
                    }
                }

                Card card = new Card(name, title, testId, orderNo);
                list.add(card);
            }

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This runs after success or failure, so the raw resource stream is closed either way.
            if(fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The result is never null, but it is empty when parsing failed.
        return list;
    }
}
