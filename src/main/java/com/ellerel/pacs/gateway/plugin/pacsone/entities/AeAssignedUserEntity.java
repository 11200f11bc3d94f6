/*
 * Maps a row of the aeassigneduser table, which links one AE title to one user name together with
 * an assigned flag.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "aeassigneduser")
@EqualsAndHashCode
@Getter
@Setter
public class AeAssignedUserEntity implements Serializable {
    /**
     * Together with username this forms a composite key; being Serializable with value equality
     * lets the entity serve as its own identifier.
     */
    @Id
    @Column(name = "aetitle", length = 16)
    private String aetitle;

    @Id
    @Column(name = "username", length = 16)
    private String username;

    @Column(name = "assigned")
    private boolean assigned;
}
