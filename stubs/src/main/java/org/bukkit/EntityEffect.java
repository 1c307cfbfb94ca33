// Stand-in for Bukkit's EntityEffect: what an entity shows to those around it.
package org.bukkit;

public enum EntityEffect {
	HURT
}
