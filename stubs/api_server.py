#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here: serves GET /friends, /guests, /answers and
/notifications from the JSON file it is given, on 127.0.0.1 (port 8080 by default, as api_url says).
Usage: api_server.py DATA.json [PORT]"""
import http.server, json, sys

data = json.load(open(sys.argv[1]))


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        name = self.path.strip("/")
        if name not in ("friends", "guests", "answers", "notifications") or name not in data:
            return self.send_error(404)
        body = json.dumps(data[name]).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


http.server.HTTPServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 8080), Handler).serve_forever()
