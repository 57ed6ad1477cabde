/*
 * Wraps an array of Article objects that Jackson fills from an article_array property, skipping
 * unknown properties; toString prints every element.
 */
package com.daldanix.beem.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleArray {
    private Article[] article_array;

    public Article[] getArticle_array() {
        return article_array;
    }

    public void setArticle_array(Article[] article_array) {
        this.article_array = article_array;
    }

    @Override
    public String toString() {
        return "ArticleArray [article_array=" + Arrays.toString(article_array) + "]";
    }
}
