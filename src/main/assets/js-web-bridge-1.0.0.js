/*
 * WebJSBridge: the page side of WebViewJSBridge. Injected as a javascript: URL, so line breaks are
 * dropped: no line comments, every statement ends with a semicolon, and no percent sign.
 * Calls are queued and signalled with prompt("csc://dispatch_message/"); native then runs
 * _fetchQueue, which hands the queue over as base64 of its UTF-8 JSON; answers come back through
 * _handleMessageFromPink({responseId, responseData}).
 */
(function () {
	if (window.WebJSBridge) {
		return;
	}
	var messageQueue = [];
	var responseCallbacks = {};
	var uniqueId = 1;

	function callHandler(handlerName, data, callback) {
		var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
		if (callback) {
			responseCallbacks[callbackId] = callback;
		}
		messageQueue.push({handlerName: handlerName, data: data || {}, callbackId: callbackId});
		prompt('csc://dispatch_message/');
	}

	function _fetchQueue() {
		var messages = JSON.stringify(messageQueue);
		messageQueue = [];
		prompt('csc://private/setresult/dispatch&' + btoa(unescape(encodeURIComponent(messages))));
	}

	function _handleMessageFromPink(msg) {
		var callback = responseCallbacks[msg.responseId];
		if (callback) {
			delete responseCallbacks[msg.responseId];
			callback(msg.responseData);
		}
	}

	window.WebJSBridge = {
		callHandler: callHandler,
		_fetchQueue: _fetchQueue,
		_handleMessageFromPink: _handleMessageFromPink
	};
})();
