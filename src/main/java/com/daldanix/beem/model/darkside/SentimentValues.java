package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Bound from an article's "sentiment_values" object. Nothing reads its values, so every key is
 * skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SentimentValues {

}
