/*
 * Lists eight value kinds for field models, such as amount, date and enum.
 */
package com.zalralix.client.field.model.local;

@SuppressWarnings("javadoc")
public enum MeFieldModelType {
	AMOUNT,
	STRING,
	REAL,
	INTEGER,
	BOOLEAN,
	DATE,
	TIME,
	ENUM;

}
