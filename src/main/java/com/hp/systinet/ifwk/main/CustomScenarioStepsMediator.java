package com.hp.systinet.ifwk.main;

import com.hp.systinet.ifwk.core.dao.FileSystemConfigurationPropertiesDAO;
import com.hp.systinet.ifwk.core.properties.CommentedProperties;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * <p>
 * The class reads the <code>scenario</code> and <code>steps</code>
 * properties from a configuration file, which is either a properties file
 * or an XML file. A property that is not set is returned as <code>null</code>.
 * </p>
 */
public class CustomScenarioStepsMediator {
    private static final Log log = LogFactory
        .getLog(CustomScenarioStepsMediator.class);

    /**
     * Both are fixed at construction, and either may be null.
     */
    private final String scenario;
    private final String steps;


    /**
     * The constructor reads the scenario and steps pair from the
     * <code>configFile</code>.
     */
    public CustomScenarioStepsMediator (String configFile) {
        // A null path throws IllegalArgumentException.
        Validate.notNull(configFile);

        // The extension check ignores case, so ".XML" is parsed as XML too.
        if (configFile.toLowerCase().endsWith(".xml")) {
            // the file is XML, not property file
            String[] xmlResult = getPairFromXml(configFile);
            scenario = xmlResult[0];
            steps = xmlResult[1];
        } else {
            // regular behavior, check configuration file
            FileSystemConfigurationPropertiesDAO dao = new FileSystemConfigurationPropertiesDAO(configFile);
            CommentedProperties explicitCfg = dao.load();
            scenario = explicitCfg.getProperty("setup.selected.scenario");
            steps = explicitCfg.getProperty("setup.selected.steps");
        }
    }

    /**
     * The scenario and steps from specially formated XML file will be checked and
     * returned.
     *
     * @param configFile XML file path
     * @return String[2] with [0] indicating scenario and [1] steps to be excecuted.
     */
    private String[] getPairFromXml(String configFile)
    {
        try {
            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // XInclude processing is off as well.
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(configFile);

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            XPathExpression scenarioExpr =
                xpath.compile("//property[@name='setup.selected.scenario']/@value");
            XPathExpression stepsExpr =
                xpath.compile("//property[@name='setup.selected.steps']/@value");
            // XPath string evaluation gives "" when nothing matches. The lines below map "" to
            // null, so a missing attribute reads as unset, and so does an explicitly empty value.
            String scenarioValue = scenarioExpr.evaluate(doc);
            String stepsValue = stepsExpr.evaluate(doc);
            if ((scenarioValue != null) && (scenarioValue.length() == 0))
                scenarioValue = null;
            if ((stepsValue != null) && (stepsValue.length() == 0))
                stepsValue = null;
            return new String[]{
                scenarioValue,
                stepsValue};
        } catch (XPathExpressionException ex) {
            // Any failure is logged as a warning and both values come back null, so an unreadable
            // file behaves like one that sets neither property.
            log.warn(ex);
        } catch (SAXException ex) {
            log.warn (ex);
        } catch (IOException ex) {
            log.warn(ex);
        } catch (ParserConfigurationException ex) {
            log.warn (ex);
        } catch (RuntimeException ex) {
            log.warn(ex);
        } return new String[]{null, null};
    }

    /**
     * Scenario load from configuration file, in case that the file contains it.
     *
     * @return scenario from config file or <code>null</code> if no
     * scenario set up
     */
    public String getScenario () {
        return scenario;
    }

    /**
     * Steps load from configuration file, in case that the file contains it.
     *
     * @return steps string or null
     */
    public String getSteps () {
        return steps;
    }


}
