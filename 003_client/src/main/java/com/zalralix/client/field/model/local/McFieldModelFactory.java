/*
 * Supplies one shared factory that builds each pane field model from its parsed description and
 * pane callback. The constructor is private, so getInstance is the only way to reach it.
 * createField does not use the field proxy argument.
 */
package com.zalralix.client.field.model.local;

import com.zalralix.client.field.model.MiFieldModel4Pane;
import com.zalralix.client.field.model.MiFieldModelFactory;
import com.zalralix.client.field.proxy.MiFieldProxy4Model;
import com.zalralix.util.MiWrap;

import jaxb.mdsl.structure.XField;

public final class McFieldModelFactory implements MiFieldModelFactory {

	/**
	 * Created when the class is initialized, so every caller of getInstance shares this one
	 * factory.
	 */
	private static McFieldModelFactory instance = new McFieldModelFactory();

    private McFieldModelFactory() {
    }

    public static MiFieldModelFactory getInstance(){
        return instance;
    }

	@Override
	public MiFieldModel4Pane createField(XField xField, MiFieldModel4Pane.MiCallback callback, MiWrap<MiFieldProxy4Model> fieldProxy) {
		return new McFieldModel(callback,xField);
	}

}
