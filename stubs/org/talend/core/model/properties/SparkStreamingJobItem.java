// Stand-in of the host studio: the repository item of a Spark streaming job.
package org.talend.core.model.properties;

public class SparkStreamingJobItem extends ProcessItem {
}
