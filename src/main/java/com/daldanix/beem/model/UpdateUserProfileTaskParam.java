package com.daldanix.beem.model;

/**
 * Profile edits handed from the profile screen to UpdateUserProfileTask, which copies them into an
 * UpdateUserProfileRequestParam: the same fields.
 */
public class UpdateUserProfileTaskParam extends UpdateUserProfileRequestParam {
}
