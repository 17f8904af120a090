// Stand-in for the Facebook SDK's GraphResponse: handed to a Graph API request's callback, which
// reads only the JSON object it is given beside it.

package com.facebook;

public class GraphResponse {
}
