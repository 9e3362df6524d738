"""Stand-in for the Telegram Bot API server, for local tries of the bot.

Start: python3 stubs/telegram_api.py [port]   (default 8081, listens on 127.0.0.1)
Extra: POST /updates queues an update (and forwards it to a set webhook);
GET /sent lists recorded send/delete calls.
"""
import itertools, json, sys, threading, urllib.request, urllib.error
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl

cond = threading.Condition()
updates, sent, msgs, hook = [], [], set(), {}
ids = itertools.count(1)
MEDIA = {'sendPhoto': 'photo', 'sendAnimation': 'animation', 'sendVideo': 'video'}


class Err(Exception): pass


def file_ids(o):
    if isinstance(o, dict):
        for k, v in o.items():
            if k == 'file_id':
                yield str(v)
            yield from file_ids(v)
    elif isinstance(o, list):
        for v in o:
            yield from file_ids(v)


def call(m, p):
    if m == 'setWebhook':
        hook.update(url=p.get('url', ''), secret=p.get('secret_token', ''))
        return True
    if m == 'getUpdates':
        off, t = int(p.get('offset', 0)), min(float(p.get('timeout', 0)), 5)
        pick = lambda: [u for u in updates if u['update_id'] >= off]
        with cond:
            cond.wait_for(pick, t)
            return pick()
    if m in ('sendMessage', *MEDIA):
        cid = p.get('chat_id')
        if cid in (None, ''):
            raise Err(400, 'Bad Request: chat_id is empty')
        s = str(cid)
        with cond:
            mid = next(ids)
            msgs.add((s, mid))
            sent.append({'method': m, 'params': p})
        r = {'message_id': mid, 'chat': {'id': int(s) if s.lstrip('-').isdigit() else cid}}
        if m == 'sendMessage':
            r['text'] = p.get('text')
        else:
            f, r['caption'] = {'file_id': p.get(MEDIA[m])}, p.get('caption')
            r[MEDIA[m]] = [f] if m == 'sendPhoto' else f
        return r
    if m == 'deleteMessage':
        key = (str(p.get('chat_id')), int(p.get('message_id') or 0))
        with cond:
            if key not in msgs:
                raise Err(400, 'Bad Request: message to delete not found')
            msgs.discard(key)
            sent.append({'method': m, 'params': p})
        return True
    if m == 'getFile':
        fid = str(p.get('file_id'))
        with cond:
            if not any(fid in file_ids(u) for u in updates):
                raise Err(400, 'Bad Request: invalid file_id')
        return {'file_id': fid, 'file_path': 'files/' + fid}
    raise Err(404, 'Not Found')


class H(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype='application/json'):
        body = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        u = urlsplit(self.path)
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if u.path == '/sent':
            with cond:
                return self.reply(200, sent)
        if u.path == '/updates' and self.command == 'POST':
            return self.push(json.loads(raw or b'{}'))
        parts = u.path.split('/')
        if len(parts) != 3 or not parts[1].startswith('bot'):
            return self.fail(404, 'Not Found')
        p = dict(parse_qsl(u.query))
        if raw:
            json_ = 'json' in self.headers.get('Content-Type', '')
            p.update(json.loads(raw) if json_ else parse_qsl(raw.decode()))
        try:
            self.reply(200, {'ok': True, 'result': call(parts[2], p)})
        except Err as e:
            self.fail(*e.args)

    do_POST = do_GET

    def fail(self, code, desc):
        self.reply(code, {'ok': False, 'error_code': code, 'description': desc})

    def push(self, upd):
        with cond:
            if 'update_id' not in upd:
                upd['update_id'] = max([u['update_id'] for u in updates] or [0]) + 1
            updates.append(upd)
            cond.notify_all()
        if not hook.get('url'):
            return self.reply(200, upd)
        req = urllib.request.Request(hook['url'], json.dumps(upd).encode(), {
            'Content-Type': 'application/json', 'X-Telegram-Bot-Api-Secret-Token': hook['secret']})
        try:
            r = urllib.request.urlopen(req, timeout=30)
        except urllib.error.HTTPError as e:
            r = e
        with r:
            self.reply(r.status, r.read(), r.headers.get('Content-Type', 'text/plain'))


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8081
    ThreadingHTTPServer(('127.0.0.1', port), H).serve_forever()
