/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import com.rsp.core.base.exception.DataModelException;
import com.rsp.core.base.model.parameter.BooleanParameter;
import com.rsp.core.base.model.parameter.DateParameter;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.base.model.parameter.StringListParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.model.parameter.TimeParameter;
import com.rsp.core.helper.ISO8601FormatFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Parameters by id, built by code or from the parameter child elements of an
 * XML element, e.g. &lt;IntegerParameter Id="seed" Value="7"/&gt; or
 * &lt;StringListParameter Id="orderIDs"&gt;&lt;Value&gt;O1&lt;/Value&gt;&lt;/StringListParameter&gt;.
 */
public class ParameterBag implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Parameter<?>> parameters = new LinkedHashMap<String, Parameter<?>>();

    public ParameterBag(Parameter<?>... parameters) {
        for (Parameter<?> parameter : parameters) {
            addParameter(parameter);
        }
    }

    public ParameterBag(Element element) {
        for (Element child : element.elements()) {
            addParameter(parse(child));
        }
    }

    @SuppressWarnings("unchecked")
    public <P extends Parameter<?>, V> P getParameterBy(String id) {
        return (P) parameters.get(id);
    }

    public void addParameter(Parameter<?> parameter) {
        parameters.put(parameter.getId(), parameter);
    }

    public Collection<Parameter<?>> getParameters() {
        return parameters.values();
    }

    /** A copy with copies of the parameters. */
    public ParameterBag getCopy() {
        ParameterBag copy = new ParameterBag();
        for (Parameter<?> parameter : parameters.values()) {
            copy.addParameter(parameter.getCopy());
        }
        return copy;
    }

    private static Parameter<?> parse(Element element) {
        String id = element.attributeValue("Id");
        String value = element.attributeValue("Value");
        switch (element.getName()) {
        case "BooleanParameter":
            return new BooleanParameter(id, Boolean.valueOf(value));
        case "DateParameter":
            return new DateParameter(id, ISO8601FormatFactory.getInstance().getDateFormat().parse(value));
        case "DurationParameter":
            return new DurationParameter(id, ISO8601FormatFactory.getInstance().getDurationFormat().parse(value));
        case "TimeParameter":
            return new TimeParameter(id, ISO8601FormatFactory.getInstance().getDurationFormat().parse(value));
        case "FloatParameter":
            return new FloatParameter(id, Double.valueOf(value));
        case "IntegerParameter":
            return new IntegerParameter(id, Integer.valueOf(value));
        case "StringParameter":
            return new StringParameter(id, value);
        case "StringListParameter":
            List<String> values = new ArrayList<String>();
            for (Element valueElement : element.elements("Value")) {
                values.add(valueElement.getText());
            }
            return new StringListParameter(id, values);
        default:
            DataModelException exception = new DataModelException(
                    "Unknown parameter element ", "datamodel.unknownParameter");
            exception.addProperty("element", element.getName());
            throw exception;
        }
    }
}
