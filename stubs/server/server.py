#!/usr/bin/env python3
"""Stand-in for the app's servers (file host, kas servlets, Atlas, CME API) on this machine.

Serves each project's files from DATA/servers/<project>/ (and DATA/atlas/<atlasId>/), generates the
download list and the flat project zip from those folders, checks logins against DATA/users.json and
stores what the app posts in memory and in STORE/<name>.jsonl. Sign-in is a plain stand-in: a user's
password is kept in plain text in users.json and compared as the app sends it (SHA-1 hex).

    python3 server.py [--data DIR] [--store DIR] [--port N]   (port 0: a free one; prints "PORT n")
"""
import argparse, datetime, email.utils, hashlib, io, json, os, plistlib, sys, threading, urllib.parse, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ARGS = None
LOCK = threading.Lock()
STORE = {}
BUSY = [0]


def sha1(s):
    return hashlib.sha1(s.encode('utf-8')).hexdigest()


def users(kind):
    path = os.path.join(ARGS.data, 'users.json')
    with open(path, encoding='utf-8') as f:
        return json.load(f).get(kind, [])


def find_user(kind, username, password, **scope):
    for u in users(kind):
        if u.get('username') == username and password in (sha1(u.get('password', '')), u.get('password')) \
                and all(u.get(k) in (None, v) for k, v in scope.items() if v):
            return u
    return None


def stored(name):
    with LOCK:
        return list(STORE.get(name, []))


def store(name, item):
    with LOCK:
        STORE.setdefault(name, []).append(item)
        if ARGS.store:
            os.makedirs(ARGS.store, exist_ok=True)
            with open(os.path.join(ARGS.store, name + '.jsonl'), 'a', encoding='utf-8') as f:
                f.write(json.dumps(item) + '\n')


def replace(name, keep, item=None):
    """Keeps the stored items of name for which keep(item) is true, then adds item."""
    with LOCK:
        STORE[name] = [i for i in STORE.get(name, []) if keep(i)] + ([item] if item is not None else [])


def safe_join(root, rel):
    path = os.path.realpath(os.path.join(root, rel))
    return path if path.startswith(os.path.realpath(root) + os.sep) else None


def download_list(folder, as_json):
    entries = []
    for name in sorted(os.listdir(folder)):
        path = os.path.join(folder, name)
        if not os.path.isfile(path) or name.startswith('downloadable_files'):
            continue
        with open(path, 'rb') as f:
            digest = hashlib.sha256(f.read()).hexdigest()
        mtime = datetime.datetime.fromtimestamp(int(os.path.getmtime(path)), datetime.timezone.utc).replace(tzinfo=None)
        entries.append({'filepath': name, 'sha256': digest,
                        'last_modified': mtime.strftime('%Y-%m-%d %H:%M:%S') if as_json else mtime})
    return json.dumps(entries).encode() if as_json else plistlib.dumps(entries)


def flat_zip(folder):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        for name in sorted(os.listdir(folder)):
            path = os.path.join(folder, name)
            if os.path.isfile(path):
                z.write(path, name)
    return buf.getvalue()


def newest(folder):
    return max([os.path.getmtime(os.path.join(folder, n)) for n in os.listdir(folder)] or [0])


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        if self.path != '/busy':
            sys.stderr.write('server: ' + (fmt % args) + '\n')

    def reply(self, status, body=b'', ctype='text/plain; charset=utf-8', mtime=None, headers=()):
        if isinstance(body, str):
            body = body.encode('utf-8')
        elif not isinstance(body, bytes):
            body, ctype = json.dumps(body).encode('utf-8'), 'application/json; charset=utf-8'
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        if mtime is not None:
            self.send_header('Last-Modified', email.utils.formatdate(mtime, usegmt=True))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def params(self):
        query = urllib.parse.urlsplit(self.path).query
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length).decode('utf-8') if length else ''
        p = {k: v[-1] for k, v in urllib.parse.parse_qs(query, keep_blank_values=True).items()}
        if body and 'json' in (self.headers.get('Content-Type') or ''):
            p.update(json.loads(body))
        else:
            p.update({k: v[-1] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()})
        return p

    def do_GET(self):
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        if path == '/busy':
            return self.reply(200, str(BUSY[0] - 1))
        parts = path.strip('/').split('/')
        if parts[0] == 'servers' and len(parts) >= 3:
            return self.file(os.path.join(ARGS.data, 'servers', parts[1]), '/'.join(parts[2:]), parts[1], False)
        if parts[:2] == ['atlas-storage', 'projects'] and len(parts) >= 4:
            return self.file(os.path.join(ARGS.data, 'atlas', parts[2]), '/'.join(parts[3:]), None, True)
        if parts[0] == 'stored' and len(parts) == 2:
            return self.reply(200, stored(parts[1]))
        if path == '/kas/CMEUserLogin':
            p = self.params()
            return self.reply(200, '<html><body><h1>%s</h1><form method="post"><input name="username">'
                                   '<input name="password" type="password"><input type="submit"></form></body></html>'
                              % ('Forgot password' if p.get('box_state') == 'forgot' else 'Register'), 'text/html')
        if path == '/medinet/cgi-bin/doctor.pl':
            p = self.params()
            if find_user('medinet_users', p.get('username'), sha1(p.get('password', ''))):
                return self.reply(200, 'ok', headers=[('Set-Cookie', 'medinet-session-id=%s;' % sha1(p['username']))])
            return self.reply(200, 'login failed')
        self.reply(404, 'not found')

    do_HEAD = do_GET

    def file(self, folder, rel, project, atlas):
        if not os.path.isdir(folder):
            return self.reply(404, 'no such project')
        path = safe_join(folder, rel)
        if path and os.path.isfile(path):
            with open(path, 'rb') as f:
                return self.reply(200, f.read(), 'application/octet-stream', os.path.getmtime(path))
        if rel in ('downloadable_files.plist', 'downloadable_files.json'):
            return self.reply(200, download_list(folder, rel.endswith('.json')), 'application/octet-stream', newest(folder))
        if project and rel == project + '.zip':
            return self.reply(200, flat_zip(folder), 'application/zip', newest(folder))
        if rel == 'unconference.plist' and project:
            counts = {}
            for r in stored('unconference'):
                if r.get('project') == project:
                    counts.setdefault(r.get('id'), set()).add(r.get('phoneId'))
            return self.reply(200, plistlib.dumps([{'id': k, 'attenders': len(v)} for k, v in sorted(counts.items())]))
        self.reply(404, 'not found')

    def do_POST(self):
        path = urllib.parse.urlsplit(self.path).path
        p = self.params()
        if path == '/kas/AppUserServlet' and 'get_user' in p:
            u = find_user('app_users', p.get('username'), p.get('password'), client_id=p.get('client_id'))
            if not u:
                return self.reply(400, 'wrong credentials')
            return self.reply(200, self.app_user(u))
        if path == '/kas/ExhibitorUserServlet' and 'login' in p:
            u = find_user('exhibitor_users', p.get('username'), p.get('password'), project=p.get('project'))
            if not u:
                return self.reply(400, 'wrong credentials')
            return self.reply(200, dict(u, password=sha1(u['password'])))
        if path in ('/kas/CMEAppUser', '/cme/api/CMEAppUser'):
            return self.cme(p)
        if path == '/kas/PushDatabase' or path.endswith('/pushes/register'):
            store('push_registrations', dict(p, path=path))
            return self.reply(200, 'registered')
        if path == '/kas/unconference':
            replace('unconference', lambda r: (r.get('project'), r.get('id'), r.get('phoneId')) != (p.get('project'), p.get('id'), p.get('phoneId')),
                    p if p.get('register') == 'true' else None)
            return self.reply(200, 'ok')
        if path == '/kas/UploadCategoriesApp':
            replace('categories', lambda r: r.get('phone_id') != p.get('phone_id'), p)
            return self.reply(200, 'ok')
        if path == '/kas/MentometerResultServlet' or path.endswith('/audience-response-vote'):
            event = p.get('id') or p.get('event_id')
            if any((v.get('phone_id'), v.get('event')) == (p.get('phone_id'), event) for v in stored('votes')):
                return self.reply(409, 'already voted')
            store('votes', dict(p, event=event))
            return self.reply(200, 'thank you')
        if path == '/kas/ExhibitorScanServlet':
            u = find_user('exhibitor_users', p.get('username'), p.get('password'), project=p.get('project'))
            if not u:
                return self.reply(400, 'wrong credentials')
            key = (u['username'], p.get('project'))
            if 'get' in p:
                return self.reply(200, [s['person'] for s in stored('scans') if tuple(s['key']) == key])
            person = json.loads(p.get('person', '{}'))
            replace('scans', lambda s: (tuple(s['key']), s['person'].get('id')) != (key, person.get('id')),
                    {'key': key, 'person': person})
            return self.reply(200, 'stored')
        if path in ('/kas/ProfileUserServlet', '/kas/AppProfileUserServlet') and 'login' in p:
            u = find_user('profile_users', p.get('username'), p.get('password'), project=p.get('project'))
            if not u:
                return self.reply(400, 'wrong credentials')
            return self.reply(200, {k: v for k, v in u.items() if k != 'password'})
        if path.startswith('/kas/') or path.endswith('/ask-moderator-question'):
            store(path.strip('/').replace('/', '_'), p)
            return self.reply(200, 'ok')
        self.reply(404, 'not found')

    def app_user(self, u):
        project = None
        name = u.get('project')
        if name:
            plist = os.path.join(ARGS.data, 'servers', u.get('root', ''), 'projects.plist')
            if os.path.isfile(plist):
                with open(plist, 'rb') as f:
                    project = next((dict(pr) for pr in plistlib.load(f) if pr.get('name') == name), None)
            project = project or {'name': name, 'title': name}
            for k, v in list(project.items()):
                if isinstance(v, datetime.datetime):
                    project[k] = v.strftime('%Y-%m-%d')
        return {'username': u['username'], 'password': sha1(u['password']), 'client': u.get('client_id'),
                'project': project}

    def cme(self, p):
        if 'login' in p:
            u = find_user('cme_users', p.get('username'), p.get('password'))
            if not u:
                return self.reply(400, 'wrong user or password')
            return self.reply(200, {k: (sha1(v) if k == 'password' else v) for k, v in u.items() if k != 'projects'})
        user = next((u for u in users('cme_users') if u['username'] == p.get('username')), None)
        if 'get_restricted_projects' in p:
            return self.reply(200, user.get('projects', []) if user else [])
        if 'get_answers' in p:
            return self.reply(200, [a for a in stored('cme_answers') if a.get('username') == p.get('username')])
        if 'get_cme_points' in p:
            points = sum(self.points(a['selfTestId'], a.get('client')) for a in stored('cme_answers')
                         if a.get('username') == p.get('username'))
            return self.reply(200, {'points': points})
        for key in ('save_self_test', 'save_self_test_unregistered'):
            if key in p:
                answer = json.loads(p[key])
                answer['username'] = p.get('username', answer.get('username'))
                if any((a['selfTestId'], a['username']) == (answer['selfTestId'], answer['username']) for a in stored('cme_answers')):
                    return self.reply(202, 'already_answered')
                now = datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')
                store('cme_answers', dict(answer, added=now, edited=now, presenter_rating=p.get('presenter_rating')))
                return self.reply(200, 'saved')
        self.reply(400, 'unknown request')

    def points(self, test_id, client):
        folder = os.path.join(ARGS.data, 'servers', client or '')
        for name in (os.listdir(folder) if os.path.isdir(folder) else []):
            if name.startswith('cme_self_tests_'):
                with open(os.path.join(folder, name), 'rb') as f:
                    for t in plistlib.load(f):
                        if t.get('id') == test_id:
                            return t.get('points', 0)
        return 0


def counted(handle):
    """Counts the requests being answered, which GET /busy tells (so a run can wait for the app's calls)."""
    def run(self):
        with LOCK:
            BUSY[0] += 1
        try:
            return handle(self)
        finally:
            with LOCK:
                BUSY[0] -= 1
    return run


Handler.do_GET = Handler.do_HEAD = counted(Handler.do_GET)
Handler.do_POST = counted(Handler.do_POST)


def main():
    global ARGS
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser()
    ap.add_argument('--data', default=os.path.join(here, 'data'))
    ap.add_argument('--store')
    ap.add_argument('--port', type=int, default=0)
    ARGS = ap.parse_args()
    httpd = ThreadingHTTPServer(('127.0.0.1', ARGS.port), Handler)
    print('PORT %d' % httpd.server_address[1], flush=True)
    httpd.serve_forever()


if __name__ == '__main__':
    main()
