package com.daldanix.beem.model;

/**
 * Only wrapped by DeleteArticleAsyncTaskParam; the clients delete an article by its id string
 * instead, so no field of its own is read.
 */
public class DeleteArticleRequestParam extends BaseRequestParam {

}
