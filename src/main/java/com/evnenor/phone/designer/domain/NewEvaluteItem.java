package com.evnenor.phone.designer.domain;

/**
 * Element of NewEvaluteBean.data.pageItems. Nothing reads its fields.
 */
public class NewEvaluteItem {
}
