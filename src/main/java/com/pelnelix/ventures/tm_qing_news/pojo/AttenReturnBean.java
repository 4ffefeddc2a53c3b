/*
 * Adds no fields of its own; readers get only BaseResult's code and message.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

public class AttenReturnBean extends BaseResult {
}
