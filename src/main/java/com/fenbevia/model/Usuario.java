/*
 * Class with no fields; Lombok adds only equals, hashCode, toString and a constructor.
 */
package com.fenbevia.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Usuario {

}
