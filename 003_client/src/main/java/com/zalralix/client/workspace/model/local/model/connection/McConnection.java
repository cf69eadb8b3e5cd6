/*
 * Holds the data shared by every kind of connection: a type, a name key, a foreign key, a reversed
 * foreign key and a dynamic flag, all set once by the constructor and never changed. Each subclass
 * fixes the type, decides which keys come from its caller, and implements the visitor dispatch
 * itself. Equality compares all five fields, with keys compared through equalsTS, and also
 * requires the same runtime class; hashCode mixes the same five fields.
 */
package com.zalralix.client.workspace.model.local.model.connection;

import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.util.MiKey;

abstract public class McConnection implements MiConnection {
	private final boolean isDynamic;
	private final MeConnectionType type;
	private final MiKey name;
	private final MiKey foreignKey;
	private final MiKey reversedForeignKey;

	public McConnection(final MeConnectionType connectionType, final MiKey name, final MiKey foreignKey, final MiKey reversedForeignKey, final boolean isDynamic) {
		this.type = connectionType;
		this.isDynamic = isDynamic;
		this.name = name;
		this.foreignKey = foreignKey;
		this.reversedForeignKey = reversedForeignKey;
	}

	@Override
	public MeConnectionType getType() {
		return this.type;
	}

	@Override
	public boolean isHindrance() {
		// Only MOUNT counts as a hindrance; every other type, including a null type, yields false.
		if(this.type==MeConnectionType.MOUNT){
			return true;
		}
		return false;
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiKey getForeignKeyName() {
		return this.foreignKey;
	}

	@Override
	public MiKey getReversedForeignKeyName() {
		return this.reversedForeignKey;
	}

	@Override
	public boolean isDynamic(){
		return this.isDynamic;
	}

	public boolean isWithBinding() {
		if(this.type==MeConnectionType.WITH){
			return true;
		}
		return false;
	}

	@Override
	public boolean equalsTS(final MiConnection connection) {
		return this.equals(connection);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.foreignKey == null) ? 0 : this.foreignKey.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (this.isDynamic ? 1231 : 1237);
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = prime * result
				+ ((this.reversedForeignKey == null) ? 0 : this.reversedForeignKey.hashCode());
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An exact class match is required, so connections of different subclasses never compare
		// equal, even when all their fields match.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final McConnection other = (McConnection)obj;
		if (this.foreignKey == null) {
			if (other.foreignKey != null) {
				return false;
			}
		}
		else if (!this.foreignKey.equalsTS(other.foreignKey)) {
			return false;
		}
		if (this.isDynamic != other.isDynamic) {
			return false;
		}
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		}
		else if (!this.name.equalsTS(other.name)) {
			return false;
		}
		if (this.reversedForeignKey == null) {
			if (other.reversedForeignKey != null) {
				return false;
			}
		}
		else if (!this.reversedForeignKey.equalsTS(other.reversedForeignKey)) {
			return false;
		}
		if (this.type != other.type) {
			return false;
		}
		return true;
	}
}
