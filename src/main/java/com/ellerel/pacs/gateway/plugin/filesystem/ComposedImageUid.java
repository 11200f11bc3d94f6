/*
 * Value key made of study, series and image UIDs; Lombok-generated equals and hashCode over all
 * three fields let it act as a cache key.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PACKAGE)
class ComposedImageUid {
    public final String studyId;
    public final String seriesId;
    public final String imageId;
}
