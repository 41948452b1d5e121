// Stand-in for Valkyrien Skies' IEntityDraggingInformationProvider: entities carry dragging information (Valkyrien Skies adds it to every entity).
package org.valkyrienskies.mod.common.util;

public interface IEntityDraggingInformationProvider {
    EntityDraggingInformation getDraggingInformation();
}
