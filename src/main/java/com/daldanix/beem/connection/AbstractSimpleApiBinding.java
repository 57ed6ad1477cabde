package com.daldanix.beem.connection;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Builds one RestTemplate at construction and keeps it for the object's life. Subclasses adjust it
 * only through the protected hooks below.
 */
public abstract class AbstractSimpleApiBinding {

    private final RestTemplate restTemplate;

    public AbstractSimpleApiBinding() {
        // The constructor calls two overridable hooks. They run before any subclass field
        // initialisers, so overrides must not read subclass instance state.
        restTemplate = new RestTemplate(true);
        // This replaces RestTemplate's default converter list entirely. Only the converters
        // returned here are used.
        restTemplate.setMessageConverters(getMessageConverters());
        configureRestTemplate(restTemplate);
    }
    
    /**
     * Swaps the transport for every later request on the shared template.
     */
    public void setRequestFactory(ClientHttpRequestFactory requestFactory) {
		this.restTemplate.setRequestFactory(requestFactory);
	}
    
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Override this method to change the message converters.
     * This implementation returns a list that contains a {@link StringHttpMessageConverter},
     * a {@link FormHttpMessageConverter}, a {@link MappingJacksonHttpMessageConverter} (used to process JSON requests/responses) and
     * a {@link ByteArrayHttpMessageConverter} (used to deal with binary data, such as in image downloads).
     */
    protected List<HttpMessageConverter<?>> getMessageConverters() {
        // RestTemplate tries converters in list order and uses the first that fits, so the String
        // converter wins for String bodies.
        List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
        messageConverters.add(new StringHttpMessageConverter());
        messageConverters.add(getFormMessageConverter());
        messageConverters.add(getJsonMessageConverter());
        messageConverters.add(getByteArrayMessageConverter());
        return messageConverters;
    }

    /**
     * Override this method to customize the RestTemplate.
     * This default implementation does nothing.
     */
    protected void configureRestTemplate(RestTemplate restTemplate) {
    }

    protected FormHttpMessageConverter getFormMessageConverter() {
        FormHttpMessageConverter converter = new FormHttpMessageConverter();
        converter.setCharset(Charset.forName("UTF-8"));
        return converter;
    }
    
    protected MappingJacksonHttpMessageConverter getJsonMessageConverter() {
    	return new MappingJacksonHttpMessageConverter();
    }

    protected ByteArrayHttpMessageConverter getByteArrayMessageConverter() {
        ByteArrayHttpMessageConverter converter = new ByteArrayHttpMessageConverter();
        // Byte arrays are read only for JPEG, GIF and PNG responses. Other binary types need
        // another converter.
        converter.setSupportedMediaTypes(Arrays.asList(MediaType.IMAGE_JPEG, MediaType.IMAGE_GIF, MediaType.IMAGE_PNG));
        return converter;
    }

}
