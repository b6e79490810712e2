// Stand-in of the host studio: the repository item of a Spark batch job.
package org.talend.core.model.properties;

public class SparkJobItem extends ProcessItem {
}
