/*
 * Serves the optimization config schema from the classpath to a SAX parser instead of fetching it
 * by its system identifier. Both resolveEntity variants open the bundled .xsd when the system ID
 * names it. Every other request returns null, which makes the parser use its default resolution.
 * Each call is logged at info level.
 */
package xmlschema;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.EntityResolver2;

/**
 * Jar에 포함된 XML Schema을 Sax Parser에서 찾을 수 있게
 * 
 * OptimizationConfigSchema.xsd 등을 .jar 안의
 * xmlschema/OptimizationConfigSchema.xsd을 찾아 리턴해 준다.  
 *
 */
public class OptimizationSchemaResolver implements EntityResolver, EntityResolver2 {
	/**
	 * XML Schema 경로 (classpath 기준)
	 */
	public static final String SCHEMA_ROOT = "/xmlschema/";
	
	/**
	 * 최적화 설정 스키마 명
	 */
	public static final String OPTIMIZATION_CONFIG_XML_SCHEMA = "OptimizationConfigSchema.xsd";
	
	/**
	 * 클래스 명(Logger name)
	 */
	private static final Logger logger = Logger.getLogger(OptimizationSchemaResolver.class);

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		InputSource inputSource = null;
				
		if (systemId.contains(OPTIMIZATION_CONFIG_XML_SCHEMA)) {
			// The lookup resolves to "/xmlschema/OptimizationConfigSchema.xsd". The leading slash
			// makes the path absolute from the classpath root, not relative to this package.
			inputSource = new InputSource(OptimizationSchemaResolver.class.getResourceAsStream(SCHEMA_ROOT + OPTIMIZATION_CONFIG_XML_SCHEMA));
		} 

		logger.info("Called for publicId: " + publicId + " / systemId: " + systemId);
		logger.info("Returning: " + inputSource);
		
		return inputSource;
	}
	
	@Override
	public InputSource getExternalSubset(String name, String baseURI) throws SAXException, IOException {
		// No external DTD subset is ever supplied, so null tells the parser to add none.
		InputSource inputSource = null;

		logger.info("Called for name: " + name + " / baseURI: " + baseURI);
		logger.info("Returning: " + inputSource);
		
		return inputSource;
	}

	@Override
	public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) throws SAXException, IOException {
		InputSource inputSource = null;
		
		// This uses the same matching as the two-argument overload, so both the basic and the
		// extended parser interfaces get the same schema.
		if (systemId.contains(OPTIMIZATION_CONFIG_XML_SCHEMA)) {
			inputSource = new InputSource(OptimizationSchemaResolver.class.getResourceAsStream(SCHEMA_ROOT + OPTIMIZATION_CONFIG_XML_SCHEMA));
		} 

		logger.info("Called for name: " + name + " / publicId: " + publicId + " / baseURI: " + baseURI + " / systemId: " + systemId);
		logger.info("Returning: " + inputSource);
		
		return inputSource;
	}
}
